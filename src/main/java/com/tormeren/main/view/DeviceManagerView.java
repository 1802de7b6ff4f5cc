/*
 * Status panel with a state icon, a state text and a notice text, an action button, a switch icon
 * and a loading spinner. The caller sets what is shown through updateState and setLoading. Clicks
 * on the action button and the switch icon are passed to an OperateListener, and for the action
 * button the connected flag from the last updateState picks the listener method.
 */
package com.tormeren.main.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.main.R;

public class DeviceManagerView extends BaseLayout {
    private ImageView stateIcon;
    private TextView stateText;
    private TextView stateNoticeText;
    private TextView actionButton;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private ImageView switchIcon;
    /**
     * A new animator is created on each setLoading(true) call and released when loading stops.
     */
    private ObjectAnimator loadingAnimator;
    private boolean loading;
    /**
     * Set only by updateState; it picks which listener method an action click calls.
     */
    private boolean connected;
    private OperateListener operateListener;

    public DeviceManagerView(Context context) {
        super(context);
    }

    public DeviceManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_view_device_manager;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        stateIcon = (ImageView) findViewById(R.id.iv_icon_state);
        stateText = (TextView) findViewById(R.id.tv_state);
        stateNoticeText = (TextView) findViewById(R.id.tv_state_notice);
        actionButton = (TextView) findViewById(R.id.tv_action);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        switchIcon = (ImageView) findViewById(R.id.iv_switch);

        actionButton.setOnClickListener(v -> onActionClick(v));
        switchIcon.setOnClickListener(v -> onSwitchClick(v));
    }

    private void onActionClick(View view) {
        // Clicks are ignored until a listener is set.
        if(operateListener != null) {
            if(connected) {
                operateListener.onConnectClick();
            } else {
                operateListener.onDisconnectClick();
            }
        }
    }

    private void onSwitchClick(View view) {
        if(operateListener != null) {
            operateListener.onSwitchClick();
        }
    }

    /**
     * actionBg is a drawable resource and actionTextColorId is a color resource id, resolved
     * through getResources. Hidden views use INVISIBLE rather than GONE, so they keep their space
     * and the other views do not shift.
     */
    public void updateState(int stateIconResId, String state, String notice, String actionText,
                            int actionBg, int actionTextColorId, boolean connected, boolean showAction, boolean showSwitch) {
        this.connected = connected;
        stateIcon.setImageResource(stateIconResId);
        stateText.setText(state);
        stateNoticeText.setText(notice);
        actionButton.setBackgroundResource(actionBg);
        actionButton.setTextColor(getResources().getColor(actionTextColorId));
        actionButton.setText(actionText);
        actionButton.setVisibility(showAction ? VISIBLE : INVISIBLE);
        switchIcon.setVisibility(showSwitch ? VISIBLE : INVISIBLE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if(loading) {
            loadingLayout.setVisibility(VISIBLE);
            // Rotates 0 to 360 degrees in 600 ms, restarting without end, so the icon makes one
            // full turn every 0.6 s. The linear interpolator keeps the speed constant, with no
            // slowdown at each turn boundary.
            loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setDuration(600);
            loadingAnimator.start();
        } else {
            if(loadingAnimator != null && loadingAnimator.isRunning()) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
            // GONE removes the loading layout from the layout pass entirely.
            loadingLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns the last value passed to setLoading, or false before the first call.
     */
    public boolean isLoading() {
        return loading;
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void onConnectClick();
        void onDisconnectClick();
        void onSwitchClick();
    }
}
