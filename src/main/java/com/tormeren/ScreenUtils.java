package com.tormeren;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

/**
 * The real screen size of the device, kept as its short and long side so that it does not depend
 * on the current orientation.
 */
public class ScreenUtils {
    private static int shortSide;
    private static int longSide;

    public static void initScreenSize() {
        WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes the system bars, so this is the full panel size.
        windowManager.getDefaultDisplay().getRealSize(size);
        shortSide = Math.min(size.x, size.y);
        longSide = Math.max(size.x, size.y);
    }

    public static int getShortSide() {
        // A side of 0 means not measured yet, so the first read measures.
        if (shortSide == 0) {
            initScreenSize();
        }
        return shortSide;
    }

    public static int getLongSide() {
        if (longSide == 0) {
            initScreenSize();
        }
        return longSide;
    }
}
