/*
 * An image view that darkens both its background and its image with a multiply colour filter when
 * a touch goes down, and clears the filter on release, cancel or an outside touch. Every event is
 * then passed on to the base class, so its normal touch handling still applies.
 */
package com.tormeren.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tormeren.base.R;

/**
 * 描述 : 支持灰色效果的 ImageView
 */

public class FZGrayImageView extends AppCompatImageView {

    public FZGrayImageView(Context context) {
        super(context);
    }

    public FZGrayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FZGrayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked drops the pointer-index bits; moves and extra pointers leave the filter
        // as it is.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyGrayFilter();
                break;
            // UP has no break and falls into CANCEL, so the filter is cleared twice, which ends
            // the same as clearing it once.
            case MotionEvent.ACTION_UP:
                clearGrayFilter();
            case MotionEvent.ACTION_CANCEL:
                clearGrayFilter();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                clearGrayFilter();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 增加灰色滤镜
     */
    private void applyGrayFilter() {
        Drawable bg = getBackground();
        Drawable src = getDrawable();
        // Multiplying by a gray colour darkens each channel; both drawables use the same colour.
        if (bg != null) {
            bg.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_gray_bbb),
                    PorterDuff.Mode.MULTIPLY);
        }
        if (src != null)
            src.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_gray_bbb),
                    PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 清除滤镜
     */
    private void clearGrayFilter() {
        Drawable bg = getBackground();
        Drawable src = getDrawable();
        // Clears the filter on each drawable that exists and skips null ones.
        if (bg != null) bg.clearColorFilter();
        if (src != null) src.clearColorFilter();
    }

}
