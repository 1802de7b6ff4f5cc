/*
 * Builds explicit intents aimed at the FloatingWindow service and starts that service with them,
 * so that callers can drive the floating window through the DeviceBaseProvider interface. Every
 * public method creates a fresh Intent, sets an action string and any extras, then hands it to
 * startFloatingService, which chooses a foreground or plain service start by API level. The
 * provider keeps no state between calls. Each intent is a separate command that the service
 * receives in its start callback, in the order the calls are made.
 */
package com.android.motionelf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.baseProvider.DeviceBaseProvider;

import java.io.Serializable;

/**
 * Starts the {@link FloatingWindow} service with actions and extras on behalf of other modules.
 */
@Route(path = "/float/provider")
public class DeviceProvider implements DeviceBaseProvider {

    /**
     * Left empty because no state is kept: every method builds its intent from the context passed
     * to it.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startFloatingWindow(Context pContext) {
        // No action is set, so the service receives an intent whose getAction() returns null.
        // Starting it this way creates the service if it is not already running.
        Intent intent = new Intent(pContext, FloatingWindow.class);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendAction(Context pContext, String action) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendAction(Context pContext, String action, String parameterKey, String parameterValue) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        // The same pattern repeats below for int, boolean, byte[] and Serializable. The argument's
        // static type picks the putExtra overload, so the service must read the key with the
        // matching getter, for example getIntExtra for the int overload.
        intent.putExtra(parameterKey, parameterValue);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendAction(Context pContext, String action, String parameterKey, int parameterValue) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        intent.putExtra(parameterKey, parameterValue);
        startFloatingService(pContext, intent);
    }


    @Override
    public void sendAction(Context pContext, String action, String parameterKey, boolean parameterValue) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        intent.putExtra(parameterKey, parameterValue);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendAction(Context pContext, String action, String parameterKey, byte[] parameterValue) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        intent.putExtra(parameterKey, parameterValue);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendAction(Context pContext, String action, String parameterKey, Serializable serializable) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        intent.putExtra(parameterKey, serializable);
        startFloatingService(pContext, intent);
    }


    @Override
    public void sendAction(Context pContext, String action, String keyA, float valueA, String keyB, float valueB, String keyC, float valueC, String keyD, float valueD, String keyE, float valueE, String keyF, float valueF) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction(action);
        // Six keyed floats go into one intent. If two keys are equal, the later putExtra replaces
        // the earlier value, so keyA equal to keyB leaves only valueB.
        intent.putExtra(keyA, valueA);
        intent.putExtra(keyB, valueB);
        intent.putExtra(keyC, valueC);
        intent.putExtra(keyD, valueD);
        intent.putExtra(keyE, valueE);
        intent.putExtra(keyF, valueF);
        startFloatingService(pContext, intent);
    }

    @Override
    public void killService(Context pContext) {
        Intent killIntent = new Intent(pContext, FloatingWindow.class);
        // Stopping goes through the same start path, and the service sees this action in its start
        // callback. On Android O and later, even this stop command goes through
        // startForegroundService.
        killIntent.setAction("device_kill_service");
        startFloatingService(pContext, killIntent);
    }

    // Remote actions share one intent action; the concrete action travels as an extra under the same key.
    @Override
    public void sendRemoteAction(Context pContext, String remoteAction) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction("remote_action_float_window");
        intent.putExtra("remote_action_float_window", remoteAction);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendRemoteAction(Context pContext, String remoteAction, String parcelableKey, Parcelable parcelable) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction("remote_action_float_window");
        intent.putExtra("remote_action_float_window", remoteAction);
        // A parcelableKey equal to the shared key replaces the remote action string with the
        // Parcelable.
        intent.putExtra(parcelableKey, parcelable);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendRemoteAction(Context pContext, String remoteAction, String parameterKey, String parameterValue) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction("remote_action_float_window");
        intent.putExtra("remote_action_float_window", remoteAction);
        intent.putExtra(parameterKey, parameterValue);
        startFloatingService(pContext, intent);
    }

    @Override
    public void sendRemoteAction(Context pContext, String remoteAction, String enableKey, boolean enable, String addressKey, String address) {
        Intent intent = new Intent(pContext, FloatingWindow.class);
        intent.setAction("remote_action_float_window");
        intent.putExtra("remote_action_float_window", remoteAction);
        intent.putExtra(enableKey, enable);
        intent.putExtra(addressKey, address);
        startFloatingService(pContext, intent);
    }

    private void startFloatingService(Context context, Intent floatingIntent) {
        // From API 26 the system restricts starting background services, so startForegroundService
        // is used. The service must then call startForeground promptly or the system stops it with
        // an error. Below API 26, startService is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(floatingIntent);
        } else {
            context.startService(floatingIntent);
        }
    }
}
