/*
 * GridView that swaps the height spec from its parent for a very large AT_MOST bound, so it
 * reports the combined height of all its rows rather than the space offered, while the width spec
 * passes through unchanged.
 */
package com.tormeren.community.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {
    public GridViewForScrollView(Context context) {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部内容，以便嵌套在 ScrollView 中
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec keeps for size, so
        // the mode bits stay intact.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
