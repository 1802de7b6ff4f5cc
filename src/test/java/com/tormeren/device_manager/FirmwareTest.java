package com.tormeren.device_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.device_manager.ui.firmware_update.DfuService;
import com.tormeren.device_manager.ui.firmware_update.FirmwareHistoryActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareMatchActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareUpdateActivity;
import com.tormeren.devices.DfuTargetStandIn;
import com.tormeren.devices.GamepadStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.zip.ZipFile;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Every test drives the firmware screens through ARouter, as the app does. DeviceScreens runs the
 * backend, and dfuPad answers as the gamepad being updated.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private DeviceScreens screens;
    private GamepadStandIn dfuPad;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens().withBackend();
        dfuPad = new GamepadStandIn(screens.app, "DfuQ1", "C0:FF:EE:00:00:01", "1.2");
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Opens the DFU scan with the given current version and lets dfuPad advertise. It checks that
     * the scan hands dfuPad's address to the match screen, then shows and returns that screen.
     */
    private Activity scanToMatch(String currentVersion) throws Exception {
        ARouter.getInstance().build("/device/firmware_update_dfu_scan").withInt("type", 1)
                .withString("firmware_version", currentVersion).navigation();
        Activity scan = screens.next();
        assertTrue(scan instanceof DFUScanActivity);
        assertTrue(dfuPad.advertise(-60, false));
        Intent match = screens.awaitStarted();
        assertEquals(FirmwareMatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(dfuPad.device().getAddress(), match.getStringExtra("device_address"));
        return screens.show(match);
    }

    /**
     * Checks that the started intent is the update screen. Its bean's file must be a zip holding
     * manifest.json, which shows the download finished rather than only being named.
     */
    private FirmwareInfoBean downloadedBean(Intent update) throws Exception {
        assertEquals(FirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        FirmwareInfoBean bean = (FirmwareInfoBean) update.getSerializableExtra("firmware_info_bean");
        try (ZipFile zip = new ZipFile(bean.file)) {
            assertTrue(zip.getEntry("manifest.json") != null);
        }
        return bean;
    }

    @Test
    public void scanMatchesTheNewestFirmwareDownloadsItAndRunsTheDfu() throws Exception {
        Activity match = scanToMatch("1.2");
        RecyclerView list = match.findViewById(R.id.rv_content);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // The list fills from the backend off the main thread, so wait for its single entry, the
        // newest firmware.
        screens.await(() -> adapter.getData().size() == 1);
        // V1.10 is offered over 1.2 but refused over 1.10 in the next test. Versions therefore
        // compare part by part as numbers (10 > 2), even though "1.10" sorts before "1.2" as text.
        assertEquals("V1.10", ((FirmwareInfoBean) adapter.getData().get(0)).version);
        Button upgrade = match.findViewById(R.id.btn_star_update);
        assertTrue(upgrade.isEnabled());

        screens.click(upgrade);
        FirmwareInfoBean bean = downloadedBean(screens.awaitStarted());
        assertEquals("V1.10", bean.version);

        // The update screen gets the downloaded bean plus the name, address and version of the
        // gamepad being updated.
        Activity update = screens.show(new Intent(screens.app, FirmwareUpdateActivity.class).putExtras(
                new Intent().putExtra("firmware_info_bean", bean).putExtra("device_name", "DfuQ1")
                        .putExtra("device_address", dfuPad.device().getAddress()).putExtra("firmware_version", "1.2")));
        // Gives the update screen 500 ms to begin scanning before the gamepad advertises again.
        screens.advance(500);
        assertTrue(dfuPad.advertise(-70, false));
        // The DFU service start is only recorded in otherServices. The first recorded intent must
        // be DfuService, aimed at dfuPad and at the downloaded zip itself.
        screens.await(() -> !screens.otherServices.isEmpty());
        Intent dfu = screens.otherServices.get(0);
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(dfuPad.device().getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(bean.file.getPath(), ((android.net.Uri) dfu.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI)).getPath());
        assertTrue(update.findViewById(R.id.rl_progress).isShown());

        // Nordic's DFU service runs the update against the gamepad's bootloader
        DfuTargetStandIn bootloader = new DfuTargetStandIn(dfuPad.device());
        // Runs the recorded intent in Robolectric so the transfer really happens against the
        // bootloader below.
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        screens.await(bootloader::acceptConnection);
        // Waits slowly because success shows only after the whole image has been sent.
        screens.awaitSlowly(() -> update.findViewById(R.id.iv_success).isShown());
        assertEquals(update.getString(R.string.upgrade_finish), ((TextView) update.findViewById(R.id.tv_state)).getText().toString());
        // The bootloader must have received exactly the zip's application.bin and its
        // application.dat init packet.
        try (ZipFile zip = new ZipFile(bean.file)) {
            assertArrayEquals(read(zip, "application.bin"), bootloader.image());
            assertArrayEquals(read(zip, "application.dat"), bootloader.initPacket());
        }
    }

    /**
     * Reads one zip entry to the end. The entry must exist, or getInputStream is handed null.
     */
    private static byte[] read(ZipFile zip, String name) throws Exception {
        java.io.InputStream in = zip.getInputStream(zip.getEntry(name));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void theNewestIsNotOfferedOverAnEqualOrNewerVersion() throws Exception {
        Activity match = scanToMatch("1.10");
        Button upgrade = match.findViewById(R.id.btn_star_update);
        // The button state means something only once the upgrade area is shown. Before that,
        // disabled would pass for the wrong reason.
        screens.await(() -> match.findViewById(R.id.ll_upgrade).isShown());
        assertFalse(upgrade.isEnabled());
        assertEquals(match.getString(R.string.current_is_new), upgrade.getText().toString());
    }

    @Test
    public void historyInstallsAnOlderFirmware() throws Exception {
        Activity match = scanToMatch("1.10");
        screens.await(() -> match.findViewById(R.id.ll_upgrade).isShown());
        screens.click(match.findViewById(R.id.tv_history_version));
        Intent history = screens.awaitStarted();
        assertEquals(FirmwareHistoryActivity.class.getName(), history.getComponent().getClassName());
        RecyclerView list = screens.show(history).findViewById(R.id.rv_content);
        // The history row at position 1 is the one that installs V1.2.
        screens.await(() -> list.findViewHolderForAdapterPosition(1) != null);

        screens.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_install));
        assertEquals("V1.2", downloadedBean(screens.awaitStarted()).version);
    }

    @Test
    public void removeBondUnpairsThenGoesOnToTheDfuScan() throws Exception {
        BluetoothDevice pad = new GamepadStandIn(screens.app, "Q1_Pad", "C0:FF:EE:00:00:02", "1.2").device();
        shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
        // Makes the adapter's bonded list follow the shadow bond state, so the screen sees the pad
        // as paired and then unpaired.
        DeviceScreens.bondedListFollowsBondState(pad);

        ARouter.getInstance().build("/device/firmware_update_remove_bond").withInt("type", 1)
                .withString("device_name", "Q1_Pad").withString("device_address", pad.getAddress())
                .withString("firmware_version", "1.2").navigation();
        Activity removeBond = screens.next();

        // Unpairing happens as the screen opens, before it starts the scan. The scan keeps type 1,
        // and the screen finishes itself.
        assertEquals(BluetoothDevice.BOND_NONE, pad.getBondState());
        Intent scan = screens.awaitStarted();
        assertEquals(DFUScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("type", -1));
        assertTrue(removeBond.isFinishing());
    }
}
