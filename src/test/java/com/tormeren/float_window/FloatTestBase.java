package com.tormeren.float_window;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.motionelf.FloatingWindow;
import com.tormeren.AppConfig;
import com.tormeren.api.ConfigManager;
import com.tormeren.cfg.CfgStore;
import com.tormeren.cfg.DeviceStateManager;


import com.tormeren.backend.Backend;
import com.tormeren.data.event.BluetoothConnectStateEvent;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import xiaofei.library.hermeseventbus.HermesEventBus;


/**
 * The device service as the app starts it, with the backend stand-in behind the base URL. Intents
 * the float views send through "/float/provider" are handed to the service the way the system
 * would start it with them.
 */
public abstract class FloatTestBase {
    protected Application app;
    protected FloatingWindow service;
    private org.robolectric.android.controller.ServiceController<FloatingWindow> controller;

    protected Backend backend;
    /** Every intent the service was started with, in order. */
    protected final List<Intent> sent = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's main-process setup runs on the main thread once an IO thread found the process
        for (int i = 0; i < 200 && !HermesEventBus.getDefault().isRegistered(app); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // config files and CfgStore's cache outlive a test in this JVM
        offMain(() -> {
            ConfigManager.deleteConfigs("com.test.game");
            return null;
        });
        java.lang.reflect.Field cache = CfgStore.class.getDeclaredField("entityCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the last test's application ended (onTerminate) by unregistering the device state
        if (!HermesEventBus.getDefault().isRegistered(DeviceStateManager.getInstance())) {
            HermesEventBus.getDefault().register(DeviceStateManager.getInstance());
        }
        controller = Robolectric.buildService(FloatingWindow.class).create();
        service = controller.get();
        setDeviceMode(0);
    }

    /** The device mode as the driver reports it: 0 gamepad, 1 keyboard and mouse, 2 v1. */
    protected void setDeviceMode(int mode) {
        deliver(new Intent(app, FloatingWindow.class).setAction("remote_action_change_device_mode").putExtra("device_mode", mode));
        pump();

    }

    @After
    public void stopService() throws Exception {
        controller.destroy();
        backend.stop();
    }

    /** A float-window action as the provider wraps it. */
    protected void floatAction(String action, Object... extras) {
        Intent intent = new Intent(app, FloatingWindow.class).setAction("remote_action_float_window")
                .putExtra("remote_action_float_window", action);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], String.valueOf(extras[i + 1]));
        }
        deliver(intent);
        pump();
    }

    /** The gamepad's connection in T mode as BleDeviceManager reports it ("apex" is device type 3). */
    protected void connectDevice(String name) {
        deliver(new Intent(app, FloatingWindow.class).setAction("remote_action_device_state_by_bluetooth")
                .putExtra("device_state", new BluetoothConnectStateEvent(true, name, "00:11:22:33:44:55", "1.0", false,
                        BluetoothConnectStateEvent.CONNECT_T_MODE, true)));
        pump();
    }

    protected void deliver(Intent intent) {
        sent.add(new Intent(intent));

        service.onStartCommand(intent, 0, sent.size());
    }

    /** Runs the main looper and hands every started-service intent to the service. */
    protected void pump() {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            boolean any = false;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (FloatingWindow.class.getName().equals(next.getComponent().getClassName())) {
                    deliver(next);
                    any = true;
                }
            }
            if (!any) return;
        }
    }

    /** Waits for work on the IO threads to reach the main looper. */
    protected void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            pump();
            if (condition.call()) return;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        StringBuilder state = new StringBuilder("condition not reached; windows:");
        for (View v : windows()) state.append(' ').append(v.getClass().getSimpleName()).append(v.getWidth()).append('x').append(v.getHeight());
        state.append("; sent:");
        for (Intent i : sent) state.append(' ').append(i.getAction()).append(i.getStringExtra("remote_action_float_window") == null ? "" : "/" + i.getStringExtra("remote_action_float_window"));
        throw new AssertionError(state.toString());

    }

    /** ConfigManager's file work refuses the main thread. */
    protected static void offMain(Callable<?> work) throws Exception {
        Object[] error = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                work.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (error[0] != null) throw (Exception) error[0];
    }

    /** The windows over the game, newest last. */

    protected List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** The newest window holding a view with this id. */
    protected View window(int id) {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) return views.get(i);
        }
        return null;
    }

    protected Intent lastSent(String action) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    protected static View childWithTag(ViewGroup group, Object tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        }
        return null;
    }
}
