package com.tormeren.base.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone makers' system builds apart by their system properties, for the per-ROM guides.
 */
public class RomUtils {

    public static boolean isMiuiRom() {
        // Any non-empty value counts; the value itself is not checked.
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
    }

    public static boolean isHuaweiRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui"));
    }

    public static boolean isVivoRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.vivo.os.version"));
    }

    public static boolean isOppoRom() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.build.version.opporom"));
    }

    public static boolean isMeizuRom() {
        // Matched on the build display string, ignoring case, not on a system property.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** Honor V10 (model BKL-*), whose Bluetooth stack needs a notice before a firmware update. */
    public static boolean isHonorV10() {
        return "HONOR".equalsIgnoreCase(Build.BRAND) && Build.MODEL != null && Build.MODEL.startsWith("BKL-");
    }

    /** A vivo phone with a notch, as vivo's FtFeature reports it (feature 0x20). */
    public static boolean isVivoStupidNotch() {
        if (!isVivoRom()) {
            return false;
        }
        try {
            // FtFeature exists only on vivo builds, so it is reached by reflection. Any failure,
            // including a missing class, counts as no notch.
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            return (Boolean) ftFeature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
        } catch (Exception e) {
            return false;
        }
    }
}
