/*
 * Custom view that draws a radar screen: a filled disc with three inner rings and four lines
 * through the centre, a scan image, and a growing set of dot images. Sizes are computed once in
 * onMeasure from the first non-zero measurement and reused by onDraw. While searching is true,
 * onDraw rotates the scan image by an advancing angle and calls invalidate at its end, so the view
 * keeps redrawing itself. setSearching(false) ends that loop and draws the scan image unrotated.
 */
package com.tormeren.apex_space.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormeren.device_manager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeviceMyRadarView extends View {

    private int width, height;
    private Paint paint;

    private Bitmap scanBitmap;
    private Bitmap dotBitmap;
    private Bitmap highlightDotBitmap;

    int centerX, centerY;
    int margin;
    int halfWidth;
    /**
     * One quarter of the outer radius; the rings are drawn at one to four steps from the centre.
     */
    int ringStep;

    private boolean searching = true;
    private float sweepAngle = 0;
    private int targetDotCount = 0;

    /**
     * Each dot is stored as an "x/y" string giving its bitmap's top-left corner, and it is parsed
     * back on every draw.
     */
    private List<String> dotPositions = new ArrayList<>();
    private Random random = new Random();

    private Context context;

    public DeviceMyRadarView(Context context) {
        super(context);
        initResources(context);
    }

    private void initResources(Context context) {
        paint = new Paint();
        this.context = context;
        dotBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.apex_back));
        highlightDotBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.apex_back));
    }

    public DeviceMyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public DeviceMyRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This guard makes sizing a one-time step: once width and height are both non-zero, later
        // measure passes keep the first values.
        if (width == 0 || height == 0) {
            int minw = getSuggestedMinimumWidth() ;
            int minh = getSuggestedMinimumHeight();
            width = measureSize(widthMeasureSpec, minw);
            height = measureSize(heightMeasureSpec, minh);
            scanBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.apex_radar_scan_img), width - margin, width - margin, false);

            centerX = width / 2;
            centerY = height / 2;
            margin = width / 10;

            halfWidth = width / 2;
            // For example, width 400 gives margin 40, centerX 200 and ringStep (360 / 4) / 2 = 45,
            // so the filled disc has radius 180 and leaves 20 pixels on each side.
            ringStep = ((width - margin) / 4) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff3278b4);
        // The outer filled disc sits at four steps; the stroked rings follow at three, two and
        // one.
        canvas.drawCircle(centerX, centerY, ringStep * 4, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff31c9f2);
        canvas.drawCircle(centerX, centerY, ringStep * 3, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 2, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 1, paint);

        canvas.drawLine(margin / 2, centerY, width - margin / 2, centerY, paint);
        canvas.drawLine(centerX, height - margin / 2, centerX, margin / 2, paint);

        // The diagonals join opposite points on the outer circle, 45° to 225° and 135° to 315°;
        // because y grows downward, 45° points to the lower right.
        canvas.drawLine((int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(45))), (int) (centerY + (ringStep * 4 * Math.sin(Math.toRadians(45)))),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(225))), (int) (centerY + (ringStep * 4 * Math.sin(Math.toRadians(225)))), paint);
        canvas.drawLine((int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(135))), (int) (centerY + (ringStep * 4 * Math.sin(Math.toRadians(135)))),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(315))), (int) (centerY + (ringStep * 4 * Math.sin(Math.toRadians(315)))), paint);

        // save and restore limit the rotation to the scan image, so the dots drawn after it are
        // not rotated.
        canvas.save();

        if (searching) {
            canvas.rotate(sweepAngle, centerX, centerY);
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
            // Each frame advances the angle by 5.85 degrees.
            sweepAngle += 5.85;
        } else {
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
        }

        canvas.restore();

        if (targetDotCount > 0) {
            // 描画点

            if (targetDotCount > dotPositions.size()) {
                // At most one new dot is added per frame until the list reaches targetDotCount.
                // Each coordinate falls between ringStep and 7 × ringStep − 1, for example 45 to
                // 314 when ringStep is 45.
                int dotX = ringStep + random.nextInt(ringStep * 6);
                int dotY = ringStep + random.nextInt(ringStep * 6);
                dotPositions.add(dotX + "/" + dotY);
            }

            for (int i = 0; i < dotPositions.size(); i++) {
                String position = dotPositions.get(i);
                String[] split = position.split("/");
                // The last dot in the list, which is the most recently added one, is drawn with
                // the highlight bitmap.
                if (i < dotPositions.size() - 1) {
                    canvas.drawBitmap(dotBitmap, Integer.parseInt(split[0]), Integer.parseInt(split[1]), null);
                } else {
                    canvas.drawBitmap(highlightDotBitmap, Integer.parseInt(split[0]), Integer.parseInt(split[1]), null);
                }
            }
        }

        if (searching) {
            // Requesting another draw from inside onDraw is what animates the sweep.
            invalidate();
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        // A single redraw applies the change: stopping freezes the image, and starting restarts
        // the redraw loop through onDraw.
        invalidate();
    }

    /**
     * With AT_MOST, the default is capped by the parent's limit: a limit of 300 with a default of
     * 500 gives 300. EXACTLY uses the given size, and UNSPECIFIED uses the default.
     */
    private int measureSize(int measureSpec, int _default_) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                return Math.min(specSize, _default_);
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.UNSPECIFIED:
            default:
                return _default_;
        }
    }
}
