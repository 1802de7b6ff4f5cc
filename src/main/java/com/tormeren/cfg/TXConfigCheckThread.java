package com.tormeren.cfg;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.DeviceBaseProvider;

/**
 * While the key-mapping editor is open the device service stops mapping, so that presses reach
 * the editor instead of the game; with a keyboard and mouse (mode 1) the service also holds the
 * keys in UART mode until the editor lets go of them.
 */
public class TXConfigCheckThread {

    public static void onConfigWindowOpen(Context context) {
        send(context, "remote_action_pause_mapping");
    }

    public static void onConfigWindowClose(Context context) {
        send(context, "remote_action_resume_mapping");
    }

    /**
     * Starts UART mode; releaseKeyMouseLock ends it, so the two must be paired.
     */
    public static void refreshKeyMouseLock(Context context) {
        send(context, "remote_action_uart_mode_start");
    }

    public static void releaseKeyMouseLock(Context context) {
        send(context, "remote_action_uart_mode_end");
    }

    /**
     * Every call resolves the service anew through the "/float/provider" route.
     */
    private static void send(Context context, String action) {
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(context, action);
    }
}
