/*
 * Fragment base that keeps its host as an AppCompatActivity and owns a lazily created UiHandler.
 * It routes the back key from its root view first to an intercept hook, then to the host. The
 * handler is enabled when the fragment becomes visible to the user. It is disabled when the
 * fragment turns invisible or when its view or the fragment itself is destroyed, which drops
 * queued work. Resume and pause are forwarded to hooks that subclasses override and must chain to.
 */
package com.tormeren.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment implements UiHandler.Callback {
    protected AppCompatActivity activity;
    private boolean backKeyEnabled = true;
    private UiHandler uiHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity; activityBackPressed
        // further needs the host to be a BaseActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view only receives key events while it holds focus, so it is made focusable in
        // touch mode and given focus here.
        if (view != null && isBackKeyEnabled()) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> onKeyPressed(v, keyCode, event));
        }
    }

    private boolean onKeyPressed(View view, int keyCode, KeyEvent event) {
        // Only the key-up of the back key is handled; the down event and all other keys pass
        // through unconsumed.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment's intercept runs first, and the host is asked only if it declines.
            // Because onBackPressedSafely always returns true, reaching this branch always
            // consumes the event.
            if (onBackPressedIntercept() || activityBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only this hint toggles the handler, as pager adapters set it for their pages;
        // onHiddenChanged leaves the handler unchanged.
        if (isVisibleToUser) {
            onFragmentVisible();
        } else {
            onFragmentInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.setEnabled(false);
        }
    }

    @NonNull
    protected UiHandler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new UiHandler(this);
        }
        return uiHandler;
    }

    @NonNull
    protected Handler getHandler() {
        return getUiHandler().getHandler();
    }

    protected <T extends View> T findView(int viewId) {
        // Returns null before the view is created or after it is destroyed; the cast to T is
        // unchecked.
        return getView() != null ? (T) getView().findViewById(viewId) : null;
    }

    /**
     * Does nothing if no handler was ever requested; a handler created later starts enabled by
     * default.
     */
    public void onFragmentVisible() {
        if (uiHandler != null) {
            uiHandler.setEnabled(true);
        }
    }

    public void onFragmentInvisible() {
        if (uiHandler != null) {
            uiHandler.setEnabled(false);
        }
    }

    @CallSuper
    public void onFragmentResume() {

    }

    @CallSuper
    public void onFragmentPause() {

    }

    protected boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    /**
     * Subclasses return true to consume the back key before the host activity sees it.
     */
    public boolean onBackPressedIntercept(){
        return false;
    }

    /**
     * 通知当前activity 返回键点击了 ， 如果消费了 ， 需要阻止activity 处理返回键点击
     */
    public boolean activityBackPressed() {
        // Throws ClassCastException when the host is not a BaseActivity.
        return ((BaseActivity) activity).onBackPressedSafely();
    }

    public Context getActivityContext() {
        return activity;
    }

    @Override
    public boolean handleUiMessage(Message msg, int what, boolean enabled) {
        return false;
    }
}
