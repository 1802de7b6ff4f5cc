package com.tormeren.cfg;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tormeren.base.util.SystemProperties;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static checks on configs, the phone and the driver, plus the statistics calls of the editors'
 * float windows.
 */
public class CfgValidator {

    /**
     * Packages whose configs may not use macros, repeated clicks or speedy_gua. The code names no
     * such package, so none is known here.
     */
    private static final Set<String> LEGACY_PACKAGES = Collections.emptySet();

    /** Transports in DriverSocketManager's order of trying. */
    private static final String[] DRIVER_NAMES = {"tcp", "tcpip", "local_socket"};

    /**
     * The name of the running process with this pid, or null when none matches. The own process
     * is named without utilcode's Utils.getApp(), which must not run first on a worker thread.
     */
    public static String getProcessName(int pid) {
        // Application.getProcessName needs API 28; below that even the own pid goes through
        // ActivityManager.
        if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) Utils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which yields null here.
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static int toUnsignedInt(byte value) {
        // The mask makes byte -1 read as 255, not -1.
        return value & 0xFF;
    }

    public static boolean isEmpty(String value) {
        // Null and whitespace-only strings both count as empty.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNumeric(String value) {
        // Only an optional minus and digits pass; "+5", "1.0" and " 5" do not.
        return !TextUtils.isEmpty(value) && value.matches("-?\\d+");
    }

    /** "41:c0:0a" style, as the device logs show packets. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // "%02x" keeps the leading zero, so 10 becomes "0a", not "a".
                sb.append(String.format("%02x", bytes[i] & 0xFF));
            }
        }
        return sb.toString();
    }

    /** The unsigned byte values, "[65, 192, 10]". */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("[");
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(bytes[i] & 0xFF);
            }
        }
        return sb.append(']').toString();
    }

    public static boolean isLegacyPackage(String packageName) {
        // Null is never legacy.
        return packageName != null && LEGACY_PACKAGES.contains(packageName);
    }

    /** Installed packages; with excludeSystem only the ones the user installed. */
    public static List<PackageInfo> getInstalledPackages(boolean excludeSystem) {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : Utils.getApp().getPackageManager().getInstalledPackages(0)) {
            // A package without applicationInfo counts as non-system, so it stays in the list.
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!excludeSystem || !system) {
                result.add(info);
            }
        }
        return result;
    }

    public static String getDriverName(int index) {
        // Negative or too-large indexes give "unknown".
        return index >= 0 && index < DRIVER_NAMES.length ? DRIVER_NAMES[index] : "unknown";
    }

    /** The driver reports its version as a number, 300 is "3.0.0". */
    public static String formatVersion(int version) {
        String digits = String.valueOf(Math.max(version, 0));
        return TextUtils.join(".", digits.split(""));
    }

    /** True when the version a is lower than b, comparing the dotted parts as numbers. */
    public static boolean isLowerVersion(String a, String b) {
        // Everything but digits and dots is dropped, so "v1.2-beta" reads as 1.2. Missing or empty
        // parts count as 0, so "1.2" is not lower than "1.2.0". "1.9" is lower than "1.10".
        String[] partsA = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] partsB = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int va = i < partsA.length && !partsA[i].isEmpty() ? Integer.parseInt(partsA[i]) : 0;
            int vb = i < partsB.length && !partsB[i].isEmpty() ? Integer.parseInt(partsB[i]) : 0;
            if (va != vb) {
                return va < vb;
            }
        }
        return false;
    }

    public static boolean isMtkPlatform() {
        // Locale.US keeps the lowercasing independent of the user's language.
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase(Locale.US).startsWith("mt");
    }

    /** Flash play (T mode) drives the game through Bluetooth touch, which needs Android 7. */
    public static boolean isPhoneFlashSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** The driver ships for ARM and x86 CPUs (RootInstaller's motionelf_server builds). */
    public static boolean isPhoneCpuSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // "arm" covers armeabi, armeabi-v7a and arm64-v8a; "x86" covers x86_64.
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /** Without flash play the traditional (driver) activation is the only way. */
    public static boolean shouldActivateDirectly() {
        return !isPhoneFlashSupported();
    }

    /** Activated means the driver has answered on its socket with a version. */
    public static boolean isActivated() {
        return DeviceStateManager.getInstance().getDriverVersion() > 0;
    }

    public static boolean isUsbDebugEnabled(Context context) {
        // Only exactly 1 counts as on; a missing setting reads 0.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** MIUI's "USB debugging (security settings)": 1 on, 0 off, -1 when the ROM has none. */
    public static int getUsbSafeDebugState() {
        String value = SystemProperties.get("persist.security.adbinput", "");
        // A missing or non-numeric property gives -1.
        return isNumeric(value) ? Integer.parseInt(value) : -1;
    }

    public static boolean openDeveloperSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // NEW_TASK lets a non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isFloatWindowAvailable(Context context) {
        // Before Android 6 the overlay permission has no runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The editors' float windows are counted as a page in the statistics while they are open. */
    public static void onFloatWindowOpened(Context context) {
        // onPageEnd must use the same page name, or the page is not closed in the statistics.
        MobclickAgent.onPageStart("FloatSettingWindow");
    }

    public static void onFloatWindowClosed(Context context) {
        MobclickAgent.onPageEnd("FloatSettingWindow");
    }

    public static void notifyConfigImported(Context context) {
        MobclickAgent.onEvent(context, "config_imported");
    }
}
