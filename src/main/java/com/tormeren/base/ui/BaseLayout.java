/*
 * Abstract auto-scaling frame layout that, while it is being constructed, inflates a layout
 * supplied by the subclass into itself. It then hands the XML attributes to the subclass. Every
 * constructor ends in init, so context and inflater are set before any subclass constructor body
 * runs. It also offers HermesEventBus registration that registers only once.
 */
package com.tormeren.base.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zhy.autolayout.AutoFrameLayout;

import xiaofei.library.hermeseventbus.HermesEventBus;

public abstract class BaseLayout extends AutoFrameLayout {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseLayout(Context context) {
        this(context, null);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        try {
            // getLayoutId is called from the superclass constructor, so subclass field
            // initializers have not run yet; returning -1 skips both inflation and initAttrs.
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
                initAttrs(attrs);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @CallSuper
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @CallSuper
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Called only after a successful inflation; attrs is null when the view is built through the
     * single-argument constructor.
     */
    protected abstract void initAttrs(@Nullable AttributeSet attrs);

    protected abstract int getLayoutId();

    /**
     * Registers at most once, since a second call while already registered does nothing.
     */
    public void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this)) {
            HermesEventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);
    }


}
