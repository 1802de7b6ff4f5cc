/*
 * ScrollView whose only change is that bringing a child rectangle on screen never moves the scroll
 * position; touch scrolling and explicit scroll calls still work.
 */
package com.tormeren.community.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlideScrollView extends ScrollView {

    public SlideScrollView(Context context) {
        super(context);
    }

    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlideScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 子控件获得焦点时不自动滚动
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // ScrollView adds this delta to its scroll offset when it brings a child rect into view,
        // so returning zero leaves the offset unchanged, for example when a text field gains
        // focus.
        return 0;
    }
}
