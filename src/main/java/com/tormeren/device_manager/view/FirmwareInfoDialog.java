/*
 * A modal dialog that shows a firmware title and description from a FirmwareInfoBean over a
 * translucent window background, and closes when either the close icon or the confirm button is
 * tapped.
 */
package com.tormeren.device_manager.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

public class FirmwareInfoDialog extends AppCompatDialog {

    private ImageView closeIcon;
    private TextView infoText, confirmButton, titleText;
    private FirmwareInfoBean info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.device_layout_dialog_firmware_info);
        if (getWindow() != null) {
            // Replaces the window's default background with the color_black_trans color. This step
            // is skipped when the dialog has no window.
            getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.color_black_trans)));
        }
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        titleText = (TextView) findViewById(R.id.tv_title);
        infoText = (TextView) findViewById(R.id.tv_info);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        // The title and desc are shown only when info has been set.
        if (info != null) {
            titleText.setText(info.title);
            infoText.setText(info.desc);
        }
        closeIcon.setOnClickListener(v -> onCloseClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onCloseClick(View view) {
            dismiss();
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    /**
     * Protected, so only this package or a subclass can create the dialog. The content view is set
     * later in onCreate, not here.
     */
    protected FirmwareInfoDialog(Context context) {
        super(context);
    }
}
