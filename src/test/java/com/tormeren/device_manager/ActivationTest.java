package com.tormeren.device_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.devices.DriverStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private DeviceScreens screens;
    private DriverStandIn driver;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("motionelf.driver.port");
        if (driver != null) {
            driver.close();
        }
        screens.close();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void requestDriver() {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendAction(screens.app, "remote_action_driver_active_request", "remote_action_driver_active_request", false);
        screens.deliver();
    }

    @Test
    public void usbDebuggingIsCheckedThenTheDriverAnsweringCompletesActivation() throws Exception {
        screens = new DeviceScreens().withService();
        Activity active = screens.route("/device/device_active");
        // USB debugging off: the button leads to the developer options
        assertEquals(String.format(active.getString(R.string.usb_debug), active.getString(R.string.not_open)), text(active, R.id.tv_usb_state));
        screens.click(active.findViewById(R.id.btn_next));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, screens.awaitStarted().getAction());

        Settings.Global.putInt(active.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        screens.screens.get(0).pause().resume();
        assertEquals(String.format(active.getString(R.string.usb_debug), active.getString(R.string.already_open)), text(active, R.id.tv_usb_state));
        screens.click(active.findViewById(R.id.btn_next));
        assertEquals(active.getString(R.string.charge_xiao_you), text(active, R.id.tv_desc_title));
        screens.click(active.findViewById(R.id.btn_next));

        // the driver is silent: the guide says the mapping is off
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("motionelf.driver.port", String.valueOf(closed.getLocalPort()));
        }
        requestDriver();
        String off = String.format(active.getString(R.string.driver_mapping_status), active.getString(R.string.not_open));
        screens.await(() -> off.equals(text(active, R.id.tv_state)));

        driver = new DriverStandIn(300, "com.tencent.tmgp.sgame");
        System.setProperty("motionelf.driver.port", String.valueOf(driver.port()));
        requestDriver();
        screens.await(active::isFinishing);
        assertEquals(String.format(active.getString(R.string.driver_mapping_status), active.getString(R.string.already_open)), text(active, R.id.tv_state));
        assertTrue(driver.connected());
    }
}
