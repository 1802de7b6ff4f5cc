package com.tormeren.cfg;

import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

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
}
