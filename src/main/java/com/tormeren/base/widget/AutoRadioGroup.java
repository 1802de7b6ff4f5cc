/*
 * A RadioGroup that runs the AutoLayout helper over its children so their sizes are rescaled.
 * Children inflated from XML get AutoLayoutParams, which carry the library's layout info parsed
 * from their attributes. Each measure pass asks the helper to adjust the children before the
 * normal RadioGroup measurement runs.
 */
package com.tormeren.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.zhy.autolayout.utils.AutoLayoutHelper;

public class AutoRadioGroup extends RadioGroup {

    /**
     * Created for each instance and bound to this group; only onMeasure uses it.
     */
    private AutoLayoutHelper autoLayoutHelper = new AutoLayoutHelper(this);


    public AutoRadioGroup(Context context) {
        super(context);

    }

    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skipped in the layout editor. It runs before super.onMeasure so the group measures its
        // children after they have been adjusted.
        if (!isInEditMode())
            autoLayoutHelper.adjustChildren();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }
    @Override
    public AutoLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Only children whose params are generated from XML attributes receive AutoLayoutParams
        // through this method.
        return new AutoLayoutParams(getContext(), attrs);
    }

    public static class AutoLayoutParams extends RadioGroup.LayoutParams implements AutoLayoutHelper.AutoLayoutParams {

        private com.zhy.autolayout.AutoLayoutInfo autoLayoutInfo;

        public AutoLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Read once from the XML attributes; getAutoLayoutInfo() returns this same object each time.
            autoLayoutInfo = AutoLayoutHelper.getAutoLayoutInfo(c, attrs);
        }

        @Override
        public com.zhy.autolayout.AutoLayoutInfo getAutoLayoutInfo() {
            return autoLayoutInfo;
        }
    }

}
