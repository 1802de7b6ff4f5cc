/*
 * Asks whether to reset, offering a checkbox whose state is tracked in a field. That state is
 * handed to the OnResetListener when the reset button is pressed. Cancel only dismisses; reset
 * dismisses and then calls the listener with the checkbox value.
 */
package com.tormeren.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormeren.main.R;

public class ResetGameDialog extends android.support.v7.app.AppCompatDialog {

    /** 是否选择重置 */
    private CheckBox resetCheckBox;
    /** 取消 */
    private TextView cancelButton;
    /** 重置 */
    private TextView resetButton;
    /** 重置回调 */
    private OnResetListener resetListener;

    /**
     * This field is updated only by onCheckedChanged, so it stays false until the user toggles the
     * box.
     */
    private boolean checked = false;

    public ResetGameDialog(Context context) {
        super(context);
    }

    public interface OnResetListener {
        void onReset(boolean checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_reset_game_center);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.color_black_trans)));
        }

        resetCheckBox = findViewById(R.id.cb_reset);
        cancelButton = findViewById(R.id.tv_cancel);
        resetButton = findViewById(R.id.tv_reset);

        resetCheckBox.setOnCheckedChangeListener(this::onCheckedChanged);
        cancelButton.setOnClickListener(this::onCancelClick);
        resetButton.setOnClickListener(this::onResetClick);
    }

    private void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.checked = checked;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onResetClick(View view) {
        // The dialog is dismissed first, then the listener gets the last tracked checkbox state.
        // With no listener set, the press only closes the dialog.
        dismiss();
        if (resetListener != null) {
            resetListener.onReset(checked);
        }
    }

    public void setResetListener(OnResetListener resetListener) {
        this.resetListener = resetListener;
    }
}
