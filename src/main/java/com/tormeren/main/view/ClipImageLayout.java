/*
 * Stacks a zoomable image view and a preview view, both filling the layout, and configures them
 * from the XML attributes for horizontal padding and clip type. An image is loaded into the zoom
 * view by local path, and getClippedBytes returns the zoom view's clip result. Both children
 * receive the clip type and the padding once, in the constructor.
 */
package com.tormeren.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.tormeren.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClipImageLayout extends RelativeLayout {

    private ZoomImageView zoomView;
    private PreviewImageView previewView;
    /**
     * 裁剪的水平边距，属性中以dp给出，构造时转换为px
     */
    private int horizontalPadding = 0;
    /**
     * Read from the mType attribute in the constructor, with 1 as the default when it is absent;
     * the initial 0 is never used.
     */
    private int clipType = 0;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipImageLayout, 0, 0);
        // Read as a plain integer meaning dp and converted to px further down; for example, 20 on
        // a density of 2.0 becomes 40 px.
        horizontalPadding = a.getInteger(R.styleable.ClipImageLayout_mHorizontalPadding, 0);
        clipType = a.getInteger(R.styleable.ClipImageLayout_mType, 1);
        a.recycle();

        zoomView = new ZoomImageView(context, clipType);
        previewView = new PreviewImageView(context, clipType);
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        this.addView(zoomView, lp);
        // Added after zoomView, so previewView draws on top of it.
        this.addView(previewView, lp);

        // 计算padding的px
        horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
                        .getDisplayMetrics());
        zoomView.setHorizontalPadding(horizontalPadding);
        previewView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 设置水平方向的内边距
     *
     */
    public void setHorizontalPadding(int horizontalPadding) {
        // Stores the value returned by getmHorizontalPadding; the children keep the px value they
        // were given in the constructor.
        this.horizontalPadding = horizontalPadding;
    }

    public void setmZoomImageBitmap(Bitmap bitmap) {
        zoomView.setImageBitmap(bitmap);
    }

    /**
     * 加载图片
     *
     * @param localPath 图片路径
     */
    public void loadImage(Context context, String localPath) {
        // The prefix turns the path into the file URI that Universal Image Loader expects, and the
        // bitmap reaches zoomView asynchronously.
        ImageLoader.getInstance().displayImage("file://" + localPath, zoomView);
    }

    /**
     * 对外公布的方法，获取裁剪后的图片
     */
    public byte[] getClippedBytes() {
        // The result depends on whatever image zoomView currently shows.
        return zoomView.clip();
    }

    public int getmHorizontalPadding() {
        return horizontalPadding;
    }

    public void setmHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

}
