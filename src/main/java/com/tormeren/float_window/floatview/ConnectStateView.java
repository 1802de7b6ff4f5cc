/*
 * Shows a banner at the top centre of the screen with a device connect or disconnect message or
 * the bound-failed notice. Construction already inflates the layout and starts a 2400 ms timer
 * that removes the window, and a tap removes it sooner. The base class show() still has to be
 * called to attach it. updateState and showBoundFailed only restyle the inflated views, so they
 * work before or after show().
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.float_window.R;

public class ConnectStateView extends FloatViewBase {

    private ImageView iconView;
    private LinearLayout bgLayout;
    private TextView contentText;

    public ConnectStateView(Context context) {
        super(context);
        initWindowManager();
    }

    @Override
    public void initWindowManager() {
        super.initWindowManager();
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Type 3 makes applyLayoutParams request getFloatLayoutParam(false, true).
        layoutType = 3;

        inflateView(R.layout.float_layout_view_connect_state);
        bgLayout = view.findViewById(R.id.ll_bg);

        contentText = view.findViewById(R.id.tv_content);
        iconView = view.findViewById(R.id.iv_unconnected);

        view.setOnClickListener(this::onCloseClicked);

        // The timer runs from construction, not from show(). If it fires before show(), remove()
        // skips removeView because the view is not attached, and it still cancels every pending
        // task on the shared handler.
        handler.postDelayed(this::remove, 2400);
    }

    private void onCloseClicked(View v) {
        remove();
    }

    public void updateState(String deviceName, boolean connect) {

        if (contentText != null) {
            if (connect) {
                contentText.setText(String.format(context.getString(R.string._something_connected), deviceName));
                iconView.setVisibility(View.GONE);
            } else {
                contentText.setText(R.string.device_disconnected);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        if (bgLayout != null) {
            // Styling follows whether the app is in the foreground at call time. The disconnected
            // icon's drawable is chosen here even when the connect branch above has hidden it.
            if (com.blankj.utilcode.util.AppUtils.isAppForeground()) {

                bgLayout.setBackgroundResource(R.drawable.float_bg_forgroud_connect_state);
                iconView.setImageResource(R.drawable.float_ic_device_disconnected_forgroud);
                contentText.setTextColor(context.getResources().getColor(R.color.colorTextPrimary));
            } else {
                bgLayout.setBackgroundResource(R.drawable.float_bg_backgroud_connect_state);
                iconView.setImageResource(R.drawable.float_ic_device_disconnected_backgroud);
                contentText.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }


    public void showBoundFailed() {

        if (contentText != null) {
            contentText.setText(R.string.remove_bound_failed_notice);
            iconView.setVisibility(View.VISIBLE);
        }

        // Always uses the foreground styling, whatever the app state.
        if (bgLayout != null) {
            bgLayout.setBackgroundResource(R.drawable.float_bg_forgroud_connect_state);
            iconView.setImageResource(R.drawable.float_ic_device_disconnected_forgroud);
            contentText.setTextColor(context.getResources().getColor(R.color.colorTextPrimary));
        }
    }
}
