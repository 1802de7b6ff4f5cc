package com.tormeren.baseProvider;

import android.content.Context;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.Serializable;

/**
 * The device service as the app's screens see it ("/float/provider"). sendAction starts the
 * service with an action of its own switch ("remote_action_*", "device_*"); sendRemoteAction wraps
 * a float-window action ("float_window_action_*") that the service hands on to FloatIconManager.
 */
public interface DeviceBaseProvider extends IProvider {

    void startFloatingWindow(Context context);

    void sendAction(Context context, String action);

    void sendAction(Context context, String action, String key, String value);

    void sendAction(Context context, String action, String key, int value);

    void sendAction(Context context, String action, String key, boolean value);

    void sendAction(Context context, String action, String key, byte[] value);

    void sendAction(Context context, String action, String key, Serializable value);

    /**
     * Six key/value floats go out in one start of the service.
     */
    void sendAction(Context context, String action, String keyA, float valueA, String keyB, float valueB, String keyC, float valueC, String keyD, float valueD, String keyE, float valueE, String keyF, float valueF);

    void killService(Context context);

    /**
     * floatAction is not one of the service's own actions; the service hands it on to
     * FloatIconManager.
     */
    void sendRemoteAction(Context context, String floatAction);

    void sendRemoteAction(Context context, String floatAction, String key, Parcelable value);

    void sendRemoteAction(Context context, String floatAction, String key, String value);

    /**
     * The enable flag and the address travel together under their two keys.
     */
    void sendRemoteAction(Context context, String floatAction, String enableKey, boolean enable, String addressKey, String address);
}
