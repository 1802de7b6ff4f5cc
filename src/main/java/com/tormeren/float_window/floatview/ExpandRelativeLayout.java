/*
 * RelativeLayout that applies AutoLayoutHelper scaling to its children. Layout params built from
 * XML carry an AutoLayoutInfo read from the child's attributes, and each measure pass lets the
 * helper adjust the children before the normal RelativeLayout measurement. The value, locking and
 * unit properties are only stored and returned; nothing in this class reads them during layout.
 */
package com.tormeren.float_window.floatview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zhy.autolayout.AutoLayoutInfo;

public class ExpandRelativeLayout extends RelativeLayout {

	private final com.zhy.autolayout.utils.AutoLayoutHelper helper = new com.zhy.autolayout.utils.AutoLayoutHelper(this);
	private int value1;
	private int value2;
	private int value3;
	private int value4;
	/**
	 * locking starts false, and the other stored properties start at 0.
	 */
	private boolean locking = false;
	private float unit1;
	private float unit2;

	public ExpandRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Children declared in XML get this type through generateLayoutParams, which is how the helper
	 * finds each child's AutoLayoutInfo.
	 */
	public static class ExpandLayoutParams extends RelativeLayout.LayoutParams implements com.zhy.autolayout.utils.AutoLayoutHelper.AutoLayoutParams {

		private AutoLayoutInfo autoLayoutInfo;

		public ExpandLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			autoLayoutInfo = com.zhy.autolayout.utils.AutoLayoutHelper.getAutoLayoutInfo(c, attrs);
		}

		@Override
		public AutoLayoutInfo getAutoLayoutInfo() {
			return autoLayoutInfo;
		}
	}

	@Override
	public ExpandLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ExpandLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Adjustment is skipped in the layout editor's preview. It runs before super.onMeasure so
		// that the measurement uses the adjusted child params.
		if (!isInEditMode()) {
			helper.adjustChildren();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Delegates unchanged; positioning is plain RelativeLayout behaviour.
		super.onLayout(changed, l, t, r, b);
	}

	public ExpandRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExpandRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public int getValue_1() {
		return value1;
	}

	public void setValue_1(int value1) {
		this.value1 = value1;
	}

	public int getValue_2() {
		return value2;
	}

	public void setValue_2(int value2) {
		this.value2 = value2;
	}

	public int getValue_3() {
		return value3;
	}

	public void setValue_3(int value3) {
		this.value3 = value3;
	}

	public int getValue_4() {
		return value4;
	}

	public void setValue_4(int value4) {
		this.value4 = value4;
	}

	public boolean getLocking() {
		return locking;
	}

	public void setLocking(boolean locking) {
		this.locking = locking;
	}

	public float getUnit_1() {
		return unit1;
	}

	public void setUnit_1(float unit1) {
		this.unit1 = unit1;
	}

	public float getUnit_2() {
		return unit2;
	}

	public void setUnit_2(float unit2) {
		this.unit2 = unit2;
	}
}
