/*
 * Base for the float windows, each a view added straight to the system WindowManager. A subclass
 * calls initWindowManager, sets gravity and layoutType and inflates its view, all before show().
 * show() builds the window parameters from layoutType and adds the view once; later calls only
 * make it visible. toggle switches between hidden and shown, and remove detaches the view and
 * cancels every task on the shared main-thread handler.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 所有悬浮窗父类，主要提供悬浮窗的添加和设置可见性
 */

public abstract class FloatViewBase {
    /**
     * Package-private, so subclasses in this package use context, view, handler, gravity and
     * layoutType directly.
     */
    Context context;

    WindowManager windowManager;
    //悬浮窗布局对象
    WindowManager.LayoutParams layoutParams;

    //悬浮窗视图
    View view;

    //悬浮窗是否已经添加到windowManager
    private boolean attached;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread even when posted from another
     * thread.
     */
    Handler handler;

    //是否只隐藏而不移除窗口
    private boolean hideInsteadOfRemove = false;

    //是否需要获取焦点
    private boolean focusable = false;

    //设置重力对齐方式
    int gravity = Gravity.CENTER;
    int layoutType = 4;

    public FloatViewBase(Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public void setHideInsteadOfRemove(boolean hideInsteadOfRemove) {
        this.hideInsteadOfRemove = hideInsteadOfRemove;
    }
    public void initWindowManager() {
        windowManager = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 根据layoutType参数设置悬浮窗的LayoutParam对象
     */
    public synchronized void show() {
        if (view == null) {
            throw new IllegalStateException("FloatView can not be null");
        }
        // Once attached, the window parameters are not rebuilt, so later changes to gravity or
        // layoutType take effect only after remove() and a new show().
        if (attached) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        applyLayoutParams(layoutType);
        view.setVisibility(View.VISIBLE);
        try {
            windowManager.addView(view, layoutParams);
            attached = true;
        } catch (Exception e) {
            LogHelper.logError(e, "添加悬浮窗失败！！！！！！");
            CrashReport.postCatchedException(e, Thread.currentThread());
        }

    }

    public void setInvisible() {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setGone() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void remove() {
        if (view != null && windowManager != null){
            //仅在已附加到窗口时移除
            if (attached) {
                windowManager.removeView(view);
            }
            attached = false;
        }

        if (handler != null) {
            // Passing null removes every callback and message, including subclass timers such as
            // the auto-remove and hide tasks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    //根据resoureId来inflate需要add的view
    protected View inflateView(int resourceId) {
        view = View.inflate(context, resourceId, null);

        return view;
    }

    //根据layoutType参数来设置layoutParams对象
    protected void applyLayoutParams(int layoutType) {
        // 1 gives (true, true), 2 (true, false), 3 (false, true) and 4 (false, false); case 4
        // falls into default, which adds nothing. Any other value leaves layoutParams as it was,
        // which is null on a first show.
        switch (layoutType) {
            case 1:
                layoutParams = FloatWindowParamManager.getFloatLayoutParam(true, true);
                break;
            case 2:
                layoutParams = FloatWindowParamManager.getFloatLayoutParam(true, false);
                break;
            case 3:
                layoutParams = FloatWindowParamManager.getFloatLayoutParam(false, true);
                break;
            case 4:
                layoutParams = FloatWindowParamManager.getFloatLayoutParam(false, false);
            default:
                break;
        }

        if (focusable) {
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.gravity = gravity;
    }

    public boolean isVisible() {
        // Both INVISIBLE and GONE count as hidden.
        return (view != null && view.getVisibility() == View.VISIBLE);
    }

    //当view不为空时，在可见时消失，不可见时显示
    public void toggle() {
        if (view != null) {
            if (isVisible()) {
                if (hideInsteadOfRemove)
                    setInvisible();
                else
                    setGone();
            } else {
                // show() also attaches the window if it was never added or has been removed.
                show();
            }
        }
    }


}
