// Stand-in for zhy AutoLayout's AutoUtils, which no registry serves.
// Turns design pixels into screen pixels (screen size / design size, see AutoLayoutConifg).
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Map<View, Boolean> SCALED = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    /** Scales a view's size, padding, margins and text size once, reading them as design pixels. */
    public static void auto(View view) {
        if (view == null || SCALED.put(view, Boolean.TRUE) != null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = getPercentWidthSize(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getPercentHeightSize(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = getPercentWidthSize(mlp.leftMargin);
                mlp.rightMargin = getPercentWidthSize(mlp.rightMargin);
                mlp.topMargin = getPercentHeightSize(mlp.topMargin);
                mlp.bottomMargin = getPercentHeightSize(mlp.bottomMargin);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize((int) tv.getTextSize()));
        }
    }

    public static float getPercentWidth1px() {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        if (config.getDesignWidth() <= 0) {
            return 1f;
        }
        return 1.0f * config.getScreenWidth() / config.getDesignWidth();
    }

    public static float getPercentHeight1px() {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        if (config.getDesignHeight() <= 0) {
            return 1f;
        }
        return 1.0f * config.getScreenHeight() / config.getDesignHeight();
    }

    public static int getPercentWidthSize(int designPx) {
        return (int) (designPx * getPercentWidth1px());
    }

    public static int getPercentHeightSize(int designPx) {
        return (int) (designPx * getPercentHeight1px());
    }

    /** Like getPercentWidthSize, but a non-zero value never rounds down to 0. */
    public static int getPercentWidthSizeBigger(int designPx) {
        int size = getPercentWidthSize(designPx);
        return designPx > 0 && size == 0 ? 1 : size;
    }
}
