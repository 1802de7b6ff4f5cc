// Stand-in for zhy AutoLayout's AutoLayoutInfo, which no registry serves.
// The design-pixel values of one child's XML attributes; fillAttrs applies them scaled to the screen.
package com.zhy.autolayout;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AutoLayoutInfo {

    public static final String WIDTH = "layout_width";
    public static final String HEIGHT = "layout_height";
    public static final String TEXT_SIZE = "textSize";
    public static final String PADDING = "padding";
    public static final String PADDING_LEFT = "paddingLeft";
    public static final String PADDING_TOP = "paddingTop";
    public static final String PADDING_RIGHT = "paddingRight";
    public static final String PADDING_BOTTOM = "paddingBottom";
    public static final String MARGIN = "layout_margin";
    public static final String MARGIN_LEFT = "layout_marginLeft";
    public static final String MARGIN_TOP = "layout_marginTop";
    public static final String MARGIN_RIGHT = "layout_marginRight";
    public static final String MARGIN_BOTTOM = "layout_marginBottom";

    private final Map<String, Integer> attrs = new LinkedHashMap<>();

    public void addAttr(String name, int designPx) {
        attrs.put(name, designPx);
    }

    public void fillAttrs(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Integer v;
        if (lp != null) {
            if ((v = attrs.get(WIDTH)) != null) {
                lp.width = AutoUtils.getPercentWidthSize(v);
            }
            if ((v = attrs.get(HEIGHT)) != null) {
                lp.height = AutoUtils.getPercentHeightSize(v);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = width(MARGIN_LEFT, MARGIN, mlp.leftMargin);
                mlp.topMargin = height(MARGIN_TOP, MARGIN, mlp.topMargin);
                mlp.rightMargin = width(MARGIN_RIGHT, MARGIN, mlp.rightMargin);
                mlp.bottomMargin = height(MARGIN_BOTTOM, MARGIN, mlp.bottomMargin);
            }
        }
        view.setPadding(width(PADDING_LEFT, PADDING, view.getPaddingLeft()),
                height(PADDING_TOP, PADDING, view.getPaddingTop()),
                width(PADDING_RIGHT, PADDING, view.getPaddingRight()),
                height(PADDING_BOTTOM, PADDING, view.getPaddingBottom()));
        if (view instanceof TextView && (v = attrs.get(TEXT_SIZE)) != null) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(v));
        }
    }

    private Integer find(String name, String all) {
        Integer v = attrs.get(name);
        return v != null ? v : attrs.get(all);
    }

    private int width(String name, String all, int current) {
        Integer v = find(name, all);
        return v == null ? current : AutoUtils.getPercentWidthSize(v);
    }

    private int height(String name, String all, int current) {
        Integer v = find(name, all);
        return v == null ? current : AutoUtils.getPercentHeightSize(v);
    }
}
