package com.tormeren.cfg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.tormeren.base.util.SystemProperties;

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

    /** Whether USB debugging (adb) is on, which the driver needs to be started. */
    public static boolean isUsbDebugEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** MIUI's "USB debugging (security settings)" switch: 1 when on. */
    public static int getUsbSafeDebugState() {
        return Integer.parseInt(SystemProperties.get("persist.security.adbinput", "0"));
    }

    /** Opens the developer options; false when the system has no such page. */
    public static boolean openDeveloperSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Activated means the driver daemon answered on its socket. */
    public static boolean isActivated() {
        return DeviceStateManager.getInstance().connectedByDriver;
    }

    /** A phone that can't run the T mode has only the driver mode, so it goes straight to activation. */
    public static boolean shouldActivateDirectly() {
        return !isPhoneCpuSupported();
    }

    /** The T mode (BLE touch) doesn't work on MediaTek chips. */
    public static boolean isPhoneCpuSupported() {
        return !Build.HARDWARE.toLowerCase().startsWith("mt");
    }

    /** Compares dotted version numbers ("1.10" > "1.9"); a leading "V" and missing parts count as 0. */
    public static boolean isLowerVersion(String version, String other) {
        String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = other.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
