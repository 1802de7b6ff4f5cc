/*
 * A GridView that measures its height against an AT_MOST limit too large for any real content, so
 * it reports its full content height instead of a height bounded by its parent.
 */
package com.tormeren.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //自定义测量参数
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift by 2 keeps the value inside the 30 bits a MeasureSpec keeps for size, because
        // the top two bits carry the mode.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

}
