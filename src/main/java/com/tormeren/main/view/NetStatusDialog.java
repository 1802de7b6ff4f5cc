/*
 * Asks the user to confirm or cancel a download given the current network state. Both buttons
 * close the dialog; only the confirm button then calls the OnConfirmListener, and only if one is
 * set.
 */
package com.tormeren.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormeren.main.R;

/**
 * 网络状态下载弹窗
 */
public class NetStatusDialog extends android.support.v7.app.AppCompatDialog {

    /** 取消 */
    private TextView cancelView;
    /** 确认 */
    private TextView confirmView;

    private OnConfirmListener confirmListener;

    public NetStatusDialog(Context context) {
        super(context);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this layout is set, so the lookups below must follow it, and no
        // click handlers are attached before onCreate runs.
        setContentView(R.layout.main_net_status);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.color_black_trans)));
        }

        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        cancelView.setOnClickListener(this::onCancelClick);
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // The dialog is dismissed before the callback runs, so a listener that opens another
        // dialog or screen does so while this one is already closing.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
