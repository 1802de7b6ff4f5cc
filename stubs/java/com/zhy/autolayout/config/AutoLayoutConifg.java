// Stand-in for zhy AutoLayout's AutoLayoutConifg (sic), which no registry serves.
// Holds the design size (manifest meta-data design_width / design_height) and the screen size.
// Without that meta-data, or before init, the design size is the screen size: nothing is scaled.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AutoLayoutConifg {

    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private boolean useDeviceSize;
    private int screenWidth;
    private int screenHeight;
    private int designWidth;
    private int designHeight;

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    /** Measures the whole device screen, system bars included. */
    public AutoLayoutConifg useDeviceSize() {
        useDeviceSize = true;
        return this;
    }

    public void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (useDeviceSize && wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        designWidth = 0;
        designHeight = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = meta.getInt(KEY_DESIGN_WIDTH, 0);
                designHeight = meta.getInt(KEY_DESIGN_HEIGHT, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: no scaling
        }
        // Missing or non-positive design sizes fall back to the screen size here, whereas
        // AutoLayout throws a RuntimeException asking for them in the manifest.
        if (designWidth <= 0 || designHeight <= 0) {
            designWidth = screenWidth;
            designHeight = screenHeight;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }
}
