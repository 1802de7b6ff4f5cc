package com.tormeren.device_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.ui.firmware_update.RemoveBondActivity;
import com.tormeren.devices.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The screens that talk to a connected gamepad: key test, key-mapping test, mode switches. */
@RunWith(RobolectricTestRunner.class)
public class GamepadScreensTest {
    private DeviceScreens screens;
    private GamepadStandIn pad;

    @After
    public void tearDown() {
        screens.close();
    }

    /** The gamepad paired through the system, connected, and reporting its status. */
    private void connect(String name, boolean tMode, boolean touch) throws Exception {
        screens = new DeviceScreens().withService();
        pad = new GamepadStandIn(screens.app, name, "AA:BB:CC:DD:EE:02", "5.7.4");
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(screens.app, "device_scan_request", "connection_type", true);
        screens.await(() -> pad.advertise(-50, true));
        // 10 is BluetoothDevice.BOND_NONE. The pad accepts only after the app has begun bonding.
        screens.await(() -> pad.device().getBondState() != 10);
        pad.acceptBond();
        DeviceScreens.bondedListFollowsBondState(pad.device());
        // HID must be up before the app opens GATT, which it needs for the status notification.
        screens.await(pad::hidConnected);
        screens.await(pad::acceptGattConnection);
        // Byte 11 decides isTMode() and byte 18 (0xFD) decides supportTOrAutoDfu, as the wait
        // below checks.
        byte[] status = new byte[20];
        status[0] = (byte) 0xAC;
        status[1] = (byte) 0xC0;
        status[11] = (byte) (tMode ? 1 : 0);
        status[18] = (byte) (touch ? 0xFD : 0);
        pad.notify(status);
        // The sticky event is the app's view of the connection. Tests start only once it reflects
        // this status.
        screens.await(() -> {
            BluetoothConnectStateEvent state = EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class);
            return state != null && state.connected && state.isTMode() == tMode && state.supportTOrAutoDfu == touch;
        });
    }

    /** A 14-byte input report: sticks centred, and the given byte 4 buttons (0x10 is A). */
    private static byte[] report(int buttons) {
        return new byte[]{127, 127, 127, 127, (byte) buttons, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * True once any write to the pad starts with these two bytes. The mask compares them unsigned,
     * since (byte) 0xAC is -84 in Java.
     */
    private Callable<Boolean> padGot(int first, int second) {
        return () -> pad.written().stream().anyMatch(p -> (p[0] & 0xFF) == first && (p[1] & 0xFF) == second);
    }

    /**
     * A down and an up at (5, 5), 50 ms apart, so touch listeners see a press and a release.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Dialogs are shown on the host's child fragment manager under this tag. It throws if the
     * dialog isn't shown.
     */
    private static View dialogButton(Fragment host, String tag, int id) {
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void keyTestLightsTheKeysTheGamepadReports() throws Exception {
        connect("Motion wasp_a", false, false);
        Activity home = screens.route("/device_manager/main");
        screens.click(home.findViewById(R.id.dcsv_device).findViewById(R.id.btn_action));
        Activity test = screens.show(screens.awaitStarted());
        // Waits for the key test screen's own write to the pad before sending reports.
        screens.await(padGot(0xAC, 0x89));

        Button a = test.findViewById(R.id.btn_a);
        pad.notify(report(0x10));
        // A pressed key turns white, and on release it goes back to colorTextPrimary.
        screens.await(() -> a.getCurrentTextColor() == test.getResources().getColor(R.color.white));
        pad.notify(report(0));
        screens.await(() -> a.getCurrentTextColor() == test.getResources().getColor(R.color.colorTextPrimary));
    }

    @Test
    public void keyMappingTestMirrorsThePadThenResetsTheStickInTMode() throws Exception {
        connect("Motion q1", false, false);
        // The mapping screen needs storage permission and the extracted assets before it opens.
        shadowOf(screens.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RootInstaller.extractAssets(screens.app, false, false);
        Activity test = screens.route("/device/key_mapping_test_new");
        View a = test.findViewById(R.id.btn_a);
        screens.await(() -> a.getVisibility() == View.VISIBLE);
        pad.notify(report(0x10));
        screens.await(a::isSelected);

        // in T mode: A is touched, then the left stick: the stick is off, and reset on the gamepad
        byte[] status = new byte[20];
        status[0] = (byte) 0xAC;
        status[1] = (byte) 0xC0;
        // Byte 11 set to 1 puts the connection into T mode, as in connect.
        status[11] = 1;
        pad.notify(status);
        Fragment mapping = ((FragmentActivity) test).getSupportFragmentManager().getFragments().get(0);
        screens.await(() -> ((TextView) test.findViewById(R.id.tv_action)).getText().toString()
                .equals(test.getString(R.string.press_a_and_no_touch_screen)));
        touch(a);
        touch(test.findViewById(R.id.btn_left_joystick));
        // Gives the left-stick dialog time to show before its OK is clicked.
        screens.advance(200);
        screens.click(dialogButton(mapping, "left_joystick_t", R.id.tv_ok));
        screens.await(padGot(0x13, 0x05));
        screens.await(() -> mapping.getChildFragmentManager().findFragmentByTag("left_joystick_t_reset") != null);
    }

    @Test
    public void switchToFlashPlayReachesTheGamepadAndTheResultFollowsItsReconnection() throws Exception {
        connect("Motion q1", false, true);
        ARouter.getInstance().build("/device/switch_device_mode").withString("device_name", "Motion q1").navigation();
        Activity modes = screens.next();
        screens.click(modes.findViewById(R.id.ll_flash_play));
        screens.advance(500);
        screens.click(modes.findViewById(R.id.btn_click));
        screens.await(padGot(0x13, 0x11));
        // tv_desc exists only once the result text replaces the mode list.
        screens.await(() -> modes.findViewById(R.id.tv_desc) != null);
        assertEquals(modes.getString(R.string.change_type_to_flash_play), ((TextView) modes.findViewById(R.id.tv_desc)).getText().toString());

        // the result screen unpairs, scans, and closes once the gamepad is back
        screens.await(() -> pad.device().getBondState() == 10);
        // unpaired, the gamepad drops its link as a real one does
        java.util.List<android.bluetooth.BluetoothGatt> links = new java.util.ArrayList<>(shadowOf(pad.device()).getBluetoothGatts());
        // Drops the newest GATT link, the one the app opened last.
        shadowOf(links.get(links.size() - 1)).notifyDisconnection(pad.device().getAddress());
        screens.await(() -> pad.advertise(-50, true));
        pad.acceptBond();
        // A GATT connection beyond those before the drop shows that the app reconnected by itself.
        screens.await(() -> shadowOf(pad.device()).getBluetoothGatts().size() > links.size());
        screens.await(pad::acceptGattConnection);
        screens.await(modes::isFinishing);
    }

    @Test
    public void mappingModeOnOldFirmwareOffersTheUpdateThroughUnpairing() throws Exception {
        connect("Motion q1", false, false);
        Activity modes = screens.route("/device/switch_mapping_mode");
        screens.click(modes.findViewById(R.id.ll_device_mapping));
        Fragment switcher = ((FragmentActivity) modes).getSupportFragmentManager().getFragments().get(0);
        // The reminder dialog sits on the switcher's own fragment manager, not its child manager.
        DialogFragment dialog = (DialogFragment) switcher.getFragmentManager().findFragmentByTag("dialog_update_remind");
        screens.click(dialog.getDialog().findViewById(R.id.tv_confirm));
        android.content.Intent unpair = screens.awaitStarted();
        assertEquals(RemoveBondActivity.class.getName(), unpair.getComponent().getClassName());
        assertEquals(pad.device().getAddress(), unpair.getStringExtra("device_address"));
        // After dismissal getDialog() may return null, so either case counts as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
