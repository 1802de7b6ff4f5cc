package com.tormeren;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.DeviceBaseProvider;

/**
 * Sends float-window actions to the device service ("/float/provider"); both go through the
 * provider's wrapper, which hands them on to FloatIconManager.
 */
public class FloatRouter {

    public static void openFloatWindow(Context context, String floatAction) {
        provider().sendRemoteAction(context, floatAction);
    }

    public static void sendDeviceAction(Context context, String action, String key, BluetoothDevice device) {
        provider().sendRemoteAction(context, action, key, device);
    }

    private static DeviceBaseProvider provider() {
        // Looked up through ARouter on every call.
        return (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
    }
}
