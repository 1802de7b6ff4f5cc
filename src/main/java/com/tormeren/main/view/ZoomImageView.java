package com.tormeren.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.ByteArrayOutputStream;

/**
 * The picture under the crop frame: pinch to zoom, drag to move. clip() gives the part inside the
 * frame as JPEG bytes.
 */
public class ZoomImageView extends AppCompatImageView {
    private final int clipType;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context, int clipType) {
        super(context);
        this.clipType = clipType;
        // MATRIX makes the image draw through matrix. Every change below is applied again with
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus keeps the point under them in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. A one-finger move then pans by the delta since the
        // previous event.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // When the first finger lifts, the other finger (index 1) is tracked so the next move
        // doesn't jump. Otherwise pointer 0 is tracked.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Every event is consumed so the rest of the gesture keeps arriving.
        return true;
    }

    /**
     * The frame is as wide as the view less the padding on each side; type 1 is square, any other
     * type half as high as it is wide.
     */
    public byte[] clip() {
        int width = getWidth() - 2 * horizontalPadding;
        int height = clipType == 1 ? width : width / 2;
        // This returns null before layout, or when the padding takes the whole width.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The shift puts the frame's top-left at the bitmap origin, vertically centred as in
        // PreviewImageView.
        canvas.translate(-horizontalPadding, -(getHeight() - height) / 2f);
        draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The bitmap is recycled only after the JPEG bytes are in out.
        bitmap.recycle();
        return out.toByteArray();
    }
}
