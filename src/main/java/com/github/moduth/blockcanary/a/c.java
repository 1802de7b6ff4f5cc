/*
 * Finds and caches the name of the process this code runs in. a() uses double-checked locking on
 * b_3 over the volatile field a, so only the first caller that finds no cached name does the
 * lookup. a(Context) does the lookup by matching this process's pid against the system's running
 * processes.
 */
package com.github.moduth.blockcanary.a;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class c {

    private static final Object b_3 = new Object();

    private static volatile String a;

    public static String a() {
        if (a != null) {
            return a;
        }

        synchronized (b_3) {
            if (a != null) {
                return a;
            }
            Context ctx = com.github.moduth.blockcanary.BlockCanaryInternals.getContext().provideContext();
            a = a(ctx);

            return a;
        }
    }

    private static String a(Context context) {
        int pid = android.os.Process.myPid();

        String currentProcName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        // A null result is returned here, so the field a stays null and the next call tries the
        // lookup again.
        if (procInfos == null || procInfos.isEmpty()) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo == null) {
                continue;
            }

            if (procInfo.pid == pid) {
                currentProcName = procInfo.processName;
                break;
            }
        }

        return currentProcName;
    }

}
