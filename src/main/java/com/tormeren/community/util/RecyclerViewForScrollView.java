/*
 * RecyclerView that replaces its parent's height spec with a huge AT_MOST limit, so its layout
 * manager can size it to fit every item; the width spec is passed on untouched.
 */
package com.tormeren.community.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewForScrollView extends RecyclerView {

    public RecyclerViewForScrollView(Context context) {
        super(context);
    }

    public RecyclerViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 展开全部内容，以便嵌套在 ScrollView 中
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shifted maximum still fits in a MeasureSpec's size bits.
        super.onMeasure(widthSpec, expandSpec);
    }
}
