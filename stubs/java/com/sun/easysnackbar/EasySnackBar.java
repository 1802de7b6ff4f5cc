/*
 * Stand-in for EasySnackBar (com.sun.easysnackbar, not served): a bar with the caller's own
 * content view, shown over the window's content at the top or bottom for a while.
 */
package com.sun.easysnackbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class EasySnackBar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    private final View content;
    private final int duration;
    private final boolean top;

    private EasySnackBar(ViewGroup parent, View content, int duration, boolean top) {
        this.parent = parent;
        this.content = content;
        this.duration = duration;
        this.top = top;
    }

    /** Inflates the bar's content from a layout, for the window that view is in. */
    public static View convertToContentView(View view, int layoutId) {
        return LayoutInflater.from(view.getContext()).inflate(layoutId, findParent(view), false);
    }

    public static EasySnackBar make(View view, View contentView, int duration, boolean showOnTop) {
        return new EasySnackBar(findParent(view), contentView, duration, showOnTop);
    }

    public void show() {
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                top ? Gravity.TOP : Gravity.BOTTOM);
        parent.addView(content, params);
        if (duration != LENGTH_INDEFINITE) {
            content.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        parent.removeView(content);
    }

    /** The window's content frame, else the outermost view group above the view. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = view instanceof ViewGroup ? (ViewGroup) view : null;
        View v = view;
        while (v != null) {
            if (v instanceof FrameLayout && v.getId() == android.R.id.content) {
                return (ViewGroup) v;
            }
            if (v instanceof ViewGroup) {
                fallback = (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return fallback;
    }
}
