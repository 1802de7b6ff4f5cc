/*
 * Base activity that replaces plain FrameLayout, LinearLayout and RelativeLayout tags with their
 * auto-scaling versions during inflation. It also owns a lazily created UiHandler that delivers
 * main-thread messages to handleUiMessage. The handler is enabled on resume and disabled on
 * destroy, so work queued for a destroyed activity is dropped. Back presses go through
 * onBackPressedSafely, which BaseFragment also calls when the back key reaches a fragment.
 */
package com.tormeren.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class BaseActivity extends RxAppCompatActivity implements UiHandler.Callback {

    private UiHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tags must match the exact simple name, so fully qualified or custom tags fall through to the
     * default inflation path.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        if (name.equals("FrameLayout")) {
            view = new AutoFrameLayout(context, attrs);
        }
        if (name.equals("LinearLayout")) {
            view = new AutoLinearLayout(context, attrs);
        }
        if (name.equals("RelativeLayout")) {
            view = new AutoRelativeLayout(context, attrs);
        }
        if (view != null) {
            return view;
        } else {
            return super.onCreateView(name, context, attrs);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only re-enables a handler that already exists; one created later by getUiHandler starts
        // enabled anyway.
        if (uiHandler != null) {
            uiHandler.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disabling also clears every pending callback and message, so nothing queued reaches the
        // destroyed activity.
        if (uiHandler != null) {
            uiHandler.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSafely();
    }

    /**
     * Returns true even when the super call threw, so a fragment that forwards the back key treats
     * it as consumed in every case.
     */
    public boolean onBackPressedSafely() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Created on the first call and kept for the activity's lifetime, with the activity as
     * callback, so messages arrive in handleUiMessage.
     */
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

    /**
     * The cast is unchecked, so T is chosen by the caller, and a fragment of another type fails
     * only where the result is used.
     */
    protected <T extends Fragment> T findFragment(@NonNull String fragmentTag) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Ignores every message by default; returning false lets the Handler fall back to its own
     * handleMessage.
     */
    @Override
    public boolean handleUiMessage(Message msg, int what, boolean enabled) {
        return false;
    }

    public Context getActivityContext(){
        return this;
    }

}
