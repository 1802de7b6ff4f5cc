package com.tormeren.qiji.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * The guide's page dots: one filled circle per page, the current page in the selected colour.
 * Tapping a dot reports its index.
 */
public class DotNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedCircleColor;
    private int normalCircleColor;
    private int circleSpacing;
    private int circleCount;
    private int radius;
    private int selectedIndex;
    private OnCircleClickListener circleClickListener;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public DotNavigator(Context context) {
        super(context);
        // The radius is 4dp, for example 12 px at density 3.
        radius = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        requestLayout();
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the circles plus the gaps between them. For example, 5 pages at radius 12
        // and spacing 20 give 120 + 80 = 200, plus padding. Zero pages leaves only the padding.
        int width = circleCount * radius * 2 + Math.max(circleCount - 1, 0) * circleSpacing + getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == selectedIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(centerX(i), getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && circleClickListener != null) {
            for (int i = 0; i < circleCount; i++) {
                // Each dot's hit area reaches half the spacing to either side. At a shared edge
                // the lower index wins.
                if (Math.abs(event.getX() - centerX(i)) <= radius + circleSpacing / 2f) {
                    circleClickListener.onClick(i);
                    break;
                }
            }
        }
        // Every event is consumed so that ACTION_UP arrives.
        return true;
    }

    private float centerX(int index) {
        // This is the same content width as onMeasure without padding, centred in the actual
        // width, so the dots stay centred if the view gets more room.
        float contentWidth = circleCount * radius * 2 + Math.max(circleCount - 1, 0) * circleSpacing;
        float left = (getWidth() - contentWidth) / 2f;
        return left + radius + index * (radius * 2 + circleSpacing);
    }

    /**
     * The dots don't follow scrolling. Only onPageSelected moves the highlight.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A position at or past circleCount highlights no dot.
        selectedIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // This only remeasures. The count itself comes from setCircleCount.
        requestLayout();
    }
}
