package com.tormeren.device_manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.motionelf.FloatingWindow;
import com.tormeren.AppConfig;
import com.tormeren.backend.Backend;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.qiji.FZApplication;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the device tests share: the app started under its Application, the backend stand-in, the
 * device service run as Android would run it, and screens opened the way the app opens them.
 */
class DeviceScreens {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    ServiceController<FloatingWindow> service;
    /** The other services the app started, in order. */
    final List<Intent> otherServices = new ArrayList<>();
    Backend backend;

    /**
     * Waits up to 200 rounds of 10 ms for the application to register on the bus, idling the main
     * looper so its start-up work runs.
     */
    DeviceScreens() throws InterruptedException {
        FZApplication fz = (FZApplication) app;
        for (int i = 0; i < 200 && !EventBus.getDefault().isRegistered(fz); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Clears sticky events from app start and earlier tests so each test sees only what it
        // posts.
        EventBus.getDefault().removeAllStickyEvents();
        // one process per run on a phone: the device state follows this run's events
        if (!EventBus.getDefault().isRegistered(DeviceStateManager.getInstance())) {
            EventBus.getDefault().register(DeviceStateManager.getInstance());
        }
        // Granted up front so scanning and connecting are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    DeviceScreens withBackend() throws Exception {
        backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        return this;
    }

    /** The device service, on a BLE phone whose Bluetooth is on. */
    DeviceScreens withService() {
        // Set before create so the service sees a BLE phone with Bluetooth on from the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(FloatingWindow.class).create();
        return this;
    }

    void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Follows the lifecycle order from a resumed screen down to destroyed.
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (backend != null) {
            backend.stop();
        }
    }

    /** Opens a router path as the app does and shows the activity it starts. */
    Activity route(String path) {
        ARouter.getInstance().build(path).navigation();
        return next();
    }

    /** Shows the next activity the app started (the service's intents go to the service). */
    Activity next() {
        Intent intent = startedActivity();
        assertNotNull("no activity started", intent);
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    Activity show(Intent intent) {
        try {
            // The class comes from the intent's component. A missing class fails the test instead
            // of throwing.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            // Gives the screen's posted start-up work 100 ms before it is returned.
            advance(100);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Intent startedActivity() {
        // Each call consumes the intent: calling again returns the next one, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start its next activity and answers that intent. */
    Intent awaitStarted() throws Exception {
        // The lambda cannot assign a local, so the array keeps the consumed intent for the return.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = startedActivity()) != null);
        return started[0];
    }

    /** The system's bonded list, which follows each device's bond state as Android's does. */
    static void bondedListFollowsBondState(BluetoothDevice... devices) {
        // The set recomputes from each device's bond state on every iteration and size call, so
        // bond changes show up without setting it again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new AbstractSet<BluetoothDevice>() {
            private List<BluetoothDevice> bonded() {
                List<BluetoothDevice> list = new ArrayList<>();
                for (BluetoothDevice device : devices) {
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        list.add(device);
                    }
                }
                return list;
            }

            @Override
            public Iterator<BluetoothDevice> iterator() {
                return bonded().iterator();
            }

            @Override
            public int size() {
                return bonded().size();
            }
        });
    }

    /** Hands the intents started for the device service on to it, as Android would. */
    void deliver() {
        Intent intent;
        // Drains every started service. Other components are recorded in order. FloatingWindow
        // intents go to onStartCommand, and are dropped when no service was built.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!new ComponentName(app, FloatingWindow.class).equals(intent.getComponent())) {
                otherServices.add(intent);
            } else if (service != null) {
                service.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** Lets the clock run: the main looper in steps, the background threads in real time. */
    void advance(long millis) {
        // Steps of 50 ms, rounded up: advance(120) runs three steps, 150 ms. advance(0) does
        // nothing.
        for (long done = 0; done < millis; done += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives background threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            deliver();
        }
    }

    void await(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds of 50 ms of looper time.
        await(condition, 2000, 0);
    }

    /** For work that takes real time on its own threads (the driver link, the DFU service): up to 30 s. */
    void awaitSlowly(Callable<Boolean> condition) throws Exception {
        await(condition, 300, 100);
    }

    private void await(Callable<Boolean> condition, int rounds, long pauseMillis) throws Exception {
        // Checked before advancing, so a condition already met costs no time.
        boolean met = condition.call();
        for (int i = 0; i < rounds && !met; i++) {
            advance(50);
            if (pauseMillis > 0) {
                Thread.sleep(pauseMillis);
            }
            met = condition.call();
        }
        assertTrue(met);
    }

    void click(View view) {
        // performClick returns false when no listener ran, so clicking an inert view fails the
        // test.
        assertTrue(view.performClick());
        advance(50);
    }
}
