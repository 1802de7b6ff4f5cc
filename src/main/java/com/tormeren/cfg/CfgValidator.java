package com.tormeren.cfg;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.tormeren.baseProvider.MainBaseProvider;

import java.util.Collections;
import java.util.Set;

public class CfgValidator {

    /** The name of the running process with this pid, or null when none matches. */
    public static String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) Utils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The games whose configs may not hold macros, repeated clicks or speedy_gua. No game is known
     * to be one, so the set is empty.
     */
    private static final Set<String> LEGACY_PACKAGES = Collections.emptySet();

    /** How many editor windows over the game are open now. */
    private static int openFloatWindows;

    public static boolean isLegacyPackage(String packageName) {
        return LEGACY_PACKAGES.contains(packageName);
    }

    public static void onFloatWindowOpened(Context context) {
        openFloatWindows++;
    }

    public static void onFloatWindowClosed(Context context) {
        openFloatWindows = Math.max(0, openFloatWindows - 1);
    }


    /** After an import the main module lets the device service reload the game's config. */
    public static void notifyConfigImported(Context context) {
        ((MainBaseProvider) ARouter.getInstance().build("/main/provider").navigation()).notifyConfigChanged();
    }

    /** Bytes as two hex digits each, joined by ':'. */
    public static String formatBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xFF)).append(i < bytes.length - 1 ? ":" : "");
        }
        return sb.toString();
    }
}

