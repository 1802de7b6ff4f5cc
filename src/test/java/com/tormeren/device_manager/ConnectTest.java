/*
 * Drives the device manager's screens through the DeviceScreens helper: it routes to ARouter
 * paths, clicks views, lets the clock run, and reports started activities, toasts and fragments.
 * The tests walk the new connect guide with a GamepadStandIn, unpair a bonded gamepad and open the
 * DFU scan from the troubleshooting grid, step through the old guide to the system Bluetooth
 * settings, show the USB keyboard and mouse state, and pick a model for the firmware update of a
 * bricked gamepad. Each test builds its own DeviceScreens, and tearDown closes it.
 */
package com.tormeren.device_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.event.UsbStateEvent;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.devices.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Assigned by each test, or by openOldGuide, before anything else happens.
     */
    private DeviceScreens screens;

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Casts the found view to TextView, so the id has to name a text view inside root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void pickGridItem(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_grid_view);
        // getChildAt takes an index among the laid-out children, so the item at that position must
        // be on screen; the position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the clock 500 ms so the picked item's panel is shown before the test looks at it.
        screens.advance(500);
    }

    @Test
    public void newGuideConnectsTheStandInGamepadThroughTheApp() throws Exception {
        // The only test here that builds its screens with withService(), since it connects a
        // gamepad.
        screens = new DeviceScreens().withService();
        GamepadStandIn pad = new GamepadStandIn(screens.app, "Motion q1", "AA:BB:CC:DD:EE:01", "V5.7.4.1");
        Activity guide = screens.route("/device/device_connect_new");
        screens.advance(200);

        screens.click(guide.findViewById(R.id.ll_connection_arrow_layout));
        // The connection choices appear in a popup, so the option is looked up in the newest
        // popup's content view.
        screens.click(shadowOf(screens.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_connection_by_fei));
        screens.await(() -> pad.advertise(-50, true));
        // Unlike the bonding path, the gamepad here only advertises and accepts GATT; it never
        // gets a bond request.
        screens.await(pad::acceptGattConnection);

        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) guide).getSupportFragmentManager();
        screens.await(() -> fragments.findFragmentByTag("ConnectSucceedFragment") != null);
        // The success fragment's name field shows the gamepad's name followed by a fixed text.
        assertEquals("Motion q1连接成功", text(fragments.findFragmentByTag("ConnectSucceedFragment").getView(), R.id.tv_device_name));
        // The guide connects without bonding, so the bond state stays BOND_NONE.
        assertEquals(BluetoothDevice.BOND_NONE, pad.device().getBondState());
    }

    @Test
    public void troubleshootingStatesUnpairAndLeadToTheFirmwareUpdate() throws Exception {
        screens = new DeviceScreens();
        BluetoothDevice pad = new GamepadStandIn(screens.app, "Motion q1", "AA:BB:CC:DD:EE:01", "V5.7.4.1").device();
        // The gamepad starts out bonded so the troubleshooting screen offers to unpair it.
        shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
        // Keeps the bonded-device list in step with the bond state, so unpairing shows up there as
        // well.
        DeviceScreens.bondedListFollowsBondState(pad);
        Activity guide = screens.route("/device/device_connect_new");
        // Item 1 of the grid opens the troubleshooting steps checked below.
        pickGridItem(guide, 1);

        View unpair = guide.findViewById(R.id.sv_show5);
        assertEquals(guide.getString(R.string.click_cancel_match), text(unpair, R.id.tv_action_click));
        screens.click(unpair.findViewById(R.id.tv_action_click));
        // The unpairing and its toast need 2.5 seconds of clock time.
        screens.advance(2500);
        assertEquals(BluetoothDevice.BOND_NONE, pad.getBondState());
        assertEquals(guide.getString(R.string.cancel_connected_success), ShadowToast.getTextOfLatestToast());

        View update = guide.findViewById(R.id.sv_show6);
        assertEquals(guide.getString(R.string.click_update_again), text(update, R.id.tv_action_click));
        screens.click(update.findViewById(R.id.tv_action_click));
        Intent scan = screens.awaitStarted();
        assertEquals(DFUScanActivity.class.getName(), scan.getComponent().getClassName());
        // getIntExtra gives -1 when the "type" extra is missing, so this fails unless the screen
        // sent type 1.
        assertEquals(1, scan.getIntExtra("type", -1));
    }

    /** The old guide as far as its first step: system pairing, then the model. */
    private Activity openOldGuide() throws Exception {
        // The old guide needs no running service.
        screens = new DeviceScreens();
        Activity old = screens.route("/device/device_connect");
        // Chooses system pairing, then waits 300 ms before moving to the model step.
        screens.click(old.findViewById(R.id.tv_system_connection));
        screens.advance(300);
        screens.click(old.findViewById(R.id.tv_next_step));
        return old;
    }

    /** Two quick taps on a guide step's next both ask for the step after it, so none is skipped. */
    @Test
    public void aDoubleTapOnAGuideStepSkipsNoStep() throws Exception {
        Activity old = openOldGuide();
        screens.advance(300);
        View next = old.findViewById(R.id.tv_next);
        // Two taps with no clock time between them, a double tap.
        screens.click(next);
        screens.click(next);
        screens.advance(300);
        // One more tap on the next step.
        screens.click(old.findViewById(R.id.tv_next));
        screens.advance(300);
        // The other test reaches the Bluetooth settings only after three taps each 300 ms apart;
        // here the double tap counts as a single step, so the two steps taken start nothing.
        assertNull(screens.startedActivity());
    }

    @Test
    public void oldGuideBondedKeyboardMouseAndFirstConnectGuides() throws Exception {
        // old guide: system pairing, the model, its steps, then the system's Bluetooth settings
        Activity old = openOldGuide();
        // Three steps, with 300 ms before each tap.
        for (int step = 0; step < 3; step++) {
            screens.advance(300);
            screens.click(old.findViewById(R.id.tv_next));
        }
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, screens.awaitStarted().getAction());

        // Cancelling the match on the bonded-device screen leads to the same system settings.
        screens.click(screens.route("/device/device_connect_bonded").findViewById(R.id.tv_cancel_match));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, screens.awaitStarted().getAction());

        // keyboard and mouse on the gamepad's USB ports: USB1 a keyboard, USB2 a mouse
        EventBus.getDefault().postSticky(new UsbStateEvent(0x04 | 0x01 | 0x40 | 0x20));
        // Opens the USB keyboard and mouse screen with type 2.
        ARouter.getInstance().build("/device/keyboard_mouse_connect").withInt("type", 2).navigation();
        Activity usb = screens.next();
        assertEquals("USB1：" + usb.getString(com.tormeren.data.R.string.keyboard), text(usb.getWindow().getDecorView(), R.id.tv_usb1_state));
        assertEquals("USB2：" + usb.getString(com.tormeren.data.R.string.mouse), text(usb.getWindow().getDecorView(), R.id.tv_usb2_state));

        // a bricked gamepad: pick its model, then the DFU scan for it
        Activity brick = screens.route("/device/firmware_update_brick");
        android.support.v7.widget.RecyclerView models = brick.findViewById(R.id.rv_content);
        // Position 3 of the model list ends up as type 3 in the scan intent checked below.
        screens.click(models.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_name));
        screens.click(brick.findViewById(R.id.btn_star_update));
        Intent scan = screens.awaitStarted();
        assertEquals(DFUScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(3, scan.getIntExtra("type", -1));
    }
}
