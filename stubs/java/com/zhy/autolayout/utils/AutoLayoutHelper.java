// Stand-in for zhy AutoLayout's AutoLayoutHelper, which no registry serves.
// Reads the "px" values of a child's XML attributes and re-applies them, scaled, before each measure.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoLayoutInfo;

public class AutoLayoutHelper {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String[] NAMES = {
            AutoLayoutInfo.WIDTH, AutoLayoutInfo.HEIGHT, AutoLayoutInfo.TEXT_SIZE,
            AutoLayoutInfo.PADDING, AutoLayoutInfo.PADDING_LEFT, AutoLayoutInfo.PADDING_TOP,
            AutoLayoutInfo.PADDING_RIGHT, AutoLayoutInfo.PADDING_BOTTOM,
            AutoLayoutInfo.MARGIN, AutoLayoutInfo.MARGIN_LEFT, AutoLayoutInfo.MARGIN_TOP,
            AutoLayoutInfo.MARGIN_RIGHT, AutoLayoutInfo.MARGIN_BOTTOM};

    /** Layout params that carry the info read from the child's attributes. */
    public interface AutoLayoutParams {
        AutoLayoutInfo getAutoLayoutInfo();
    }

    private final ViewGroup host;

    public AutoLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public void adjustChildren() {
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof AutoLayoutParams) {
                AutoLayoutInfo info = ((AutoLayoutParams) lp).getAutoLayoutInfo();
                if (info != null) {
                    info.fillAttrs(child);
                }
            }
        }
    }

    /** Collects the attributes written in px ("120px"); dp, sp and the rest stay as they are. */
    public static AutoLayoutInfo getAutoLayoutInfo(Context context, AttributeSet attrs) {
        AutoLayoutInfo info = new AutoLayoutInfo();
        if (attrs == null) {
            return info;
        }
        for (String name : NAMES) {
            String value = attrs.getAttributeValue(ANDROID_NS, name);
            if (value != null && value.endsWith("px")) {
                try {
                    info.addAttr(name, (int) Float.parseFloat(value.substring(0, value.length() - 2)));
                } catch (NumberFormatException e) {
                    // a reference or a malformed value: leave it to the framework
                }
            }
        }
        return info;
    }
}
