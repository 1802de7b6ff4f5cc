package com.tormeren.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Darkens everything outside the crop frame and outlines the frame; the frame is the one
 * ZoomImageView.clip() cuts.
 */
public class PreviewImageView extends View {
    private final int clipType;
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private int horizontalPadding;

    public PreviewImageView(Context context, int clipType) {
        super(context);
        this.clipType = clipType;
        shade.setColor(Color.parseColor("#99000000"));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - 2 * horizontalPadding;
        // This must match ZoomImageView.clip(). Type 1 is square and any other type is half as
        // high. For example, 1080 wide with padding 40 gives a 1000×500 frame.
        int height = clipType == 1 ? width : width / 2;
        float top = (getHeight() - height) / 2f;
        // The shade is drawn as four bands that don't overlap: above and below at full width, then
        // left and right at frame height.
        canvas.drawRect(0, 0, getWidth(), top, shade);
        canvas.drawRect(0, top + height, getWidth(), getHeight(), shade);
        canvas.drawRect(0, top, horizontalPadding, top + height, shade);
        canvas.drawRect(getWidth() - horizontalPadding, top, getWidth(), top + height, shade);
        canvas.drawRect(horizontalPadding, top, getWidth() - horizontalPadding, top + height, border);
    }
}
