/*
 * A Button that paints its own two-layer rounded background in onDraw. When the touched flag from
 * setTouch is set, it uses the primary colours with white text; otherwise it uses a gray resting
 * look with black text. onMeasure caches the sizes, and vertical insets scale by the ratio of
 * screen width to design width from AutoLayout's config. Calls to setBackground and
 * setBackgroundResource do nothing.
 */
package com.tormeren.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.tormeren.base.R;
import com.zhy.autolayout.config.AutoLayoutConifg;

public class SuperButton extends AppCompatButton {


    private Paint paint;
    private RectF rect;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private boolean touched = false;
    private float scale;

    public SuperButton(Context context) {
        super(context);
        init(context);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Ratio of screen width to design width. Example: 1080 / 720 = 1.5, so 3 * scale is 4.5
        // px.
        scale = (float) AutoLayoutConifg.getInstance().getScreenWidth() / AutoLayoutConifg.getInstance().getDesignWidth();
        paint = new Paint();
        this.context = context;
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置抗锯齿
        paint.setAntiAlias(true);
        // touched changes only through setTouch, never from touch events on this class.
        if (touched) {

            // 重绘颜色
            paint.setColor(context.getResources().getColor(R.color.colorPrimary));
            // 左上右下所在的矩形
            rect.left = 0;
            // The outer layer starts 3*scale from the top. The inner layer is 2*scale shorter at
            // the bottom, which leaves a strip of the outer colour showing.
            rect.top = 3 * scale;
            rect.right = viewWidth;
            rect.bottom = viewHeight;
            // 设置背景的圆角
            canvas.drawRoundRect(rect, 10, 10, paint);


            paint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rect.left = 0;
            rect.top = 3 * scale;
            rect.right = viewWidth;
            rect.bottom = viewHeight - 2 * scale;
            // 设置背景的圆角
            canvas.drawRoundRect(rect, 10, 10, paint);
            // The text colour is set here so it matches the flag before super.onDraw draws the
            // label.
            setTextColor(Color.WHITE);
        } else {
            // 重绘颜色
            paint.setColor(Color.parseColor("#D9D9E1"));
            // 左上右下所在的矩形
            rect.left = 0;
            rect.top = 0;
            rect.right = viewWidth;
            rect.bottom = viewHeight;
            // 设置背景的圆角
            canvas.drawRoundRect(rect, 10, 10, paint);


            paint.setColor(Color.parseColor("#EFEFF4"));
            rect.left = 0;
            rect.top = 0;
            rect.right = viewWidth;
            // The lighter face leaves 5*scale of the darker layer showing at the bottom. Example:
            // scale 1.5 gives 7.5 px.
            rect.bottom = viewHeight - 5 * scale;
            // 设置背景的圆角
            canvas.drawRoundRect(rect, 10, 10, paint);
            setTextColor(Color.BLACK);
        }
        // Called after the shapes are drawn so the label sits on top of them.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These come from measureSize and not from getMeasuredWidth, so under AT_MOST they are the
        // smaller of the limit and the suggested minimum and can differ from the size super
        // recorded.
        int width = measureSize(widthMeasureSpec, getSuggestedMinimumWidth());
        int height = measureSize(heightMeasureSpec, getSuggestedMinimumHeight());

        viewWidth = width;
        viewHeight = height;

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * UNSPECIFIED gives preferred, AT_MOST gives the smaller of the limit and preferred, and
     * EXACTLY gives the spec size. Example: AT_MOST 300 with preferred 88 gives 88.
     */
    private int measureSize(int measureSpec, int preferred) {
        int defaultSize = preferred;
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
        }
        return result;
    }

    /**
     * Does nothing, so a background set through this call is never applied.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    /**
     * 设置是否为按下状态并重绘
     *
     * @param touch
     */
    public void setTouch(boolean touch) {
        this.touched = touch;
        // postInvalidate queues a redraw and can be called off the UI thread; onDraw then reads
        // the new flag.
        postInvalidate();
    }
}
