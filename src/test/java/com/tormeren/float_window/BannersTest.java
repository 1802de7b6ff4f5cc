package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.motionelf.FloatingWindow;
import com.tormeren.data.event.FloatWindowPermissionCheckEvent;
import com.tormeren.data.event.FlyMouseEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

/** The small windows the service puts up on their actions. */
@RunWith(RobolectricTestRunner.class)
public class BannersTest extends FloatTestBase {

    @Test
    public void theConnectionBannerNamesTheDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The banner text comes from the device's name.
        shadowOf(device).setName("apex");
        deliver(new Intent(app, FloatingWindow.class).setAction("remote_action_float_window")
                .putExtra("remote_action_float_window", "float_window_action_device_connected")
                .putExtra("bluetooth_device", device));
        pump();
        // window(id) returns the window's root view, so the view itself is looked up inside it.
        TextView content = window(R.id.tv_content).findViewById(R.id.tv_content);
        assertEquals(app.getString(R.string._something_connected, "apex"), content.getText().toString());
    }

    @Test
    public void theCursorFollowsTheAirMouse() {
        // The service places the cursor at exactly the posted x 120 and y 80.
        HermesEventBus.getDefault().post(new FlyMouseEvent(120, 80, 0, true));
        pump();
        View cursor = window(R.id.iv_cursor).findViewById(R.id.iv_cursor);
        assertEquals(120f, cursor.getX(), 0f);
        assertEquals(80f, cursor.getY(), 0f);
    }

    @Test
    public void theDeveloperOptionsTipComesAndGoes() {
        floatAction("float_window_action_dev_check_page_show");
        assertEquals(app.getString(R.string.float_dev_open_tip),
                ((TextView) window(R.id.tv_notice).findViewById(R.id.tv_notice)).getText().toString());
        floatAction("float_window_action_dev_check_page_dismiss");
        // Dismissing removes the tip's window, not just hides it.
        assertNull(window(R.id.tv_notice));
    }

    /**
     * EventBus calls only public subscriber methods. The class is static so it needs no test
     * instance.
     */
    public static class Checks {
        final List<FloatWindowPermissionCheckEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(FloatWindowPermissionCheckEvent event) {
            events.add(event);
        }
    }

    @Test
    public void theTutorialCheckReportsTheFloatWindowWorks() {
        Checks checks = new Checks();
        HermesEventBus.getDefault().register(checks);
        // Counts relative to windows already up, so one new window is the check window.
        int before = windows().size();
        floatAction("float_window_action_float_window");
        assertEquals(before + 1, windows().size());
        // Tapping the newest window posts the check result and removes that window.
        windows().get(windows().size() - 1).performClick();
        pump();
        assertTrue(checks.events.get(0).permissionChecked);
        assertEquals(before, windows().size());
        HermesEventBus.getDefault().unregister(checks);
    }
}
