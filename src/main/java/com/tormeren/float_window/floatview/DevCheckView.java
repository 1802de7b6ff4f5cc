/*
 * Shows a top-centred floating notice whose tip text depends on the phone's ROM, with a finish
 * button that launches the app; the constructor runs initWindowManager, which inflates the layout,
 * picks the text and wires the button.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormeren.base.util.IntentUtil;
import com.tormeren.base.util.RomUtils;
import com.tormeren.float_window.R;

public class DevCheckView extends FloatViewBase {

    private TextView tipText;

    private Button finishButton;

    public DevCheckView(Context context) {
        super(context);
        initWindowManager();
    }

    @Override public void initWindowManager() {
        super.initWindowManager();

        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        inflateView(R.layout.float_layout_view_dev_check);

        tipText = view.findViewById(R.id.tv_notice);
        finishButton = view.findViewById(R.id.btn_finish);

        // Default tip, replaced by the MIUI text or the vivo text; MIUI is checked first, so it
        // wins if both checks were true.
        int resId = R.string.float_dev_open_tip;
        if (RomUtils.isMiuiRom()) {
            resId = R.string.float_dev_open_tip_miui;
        } else if (RomUtils.isVivoRom()) {
            resId = R.string.float_dev_open_tip_vivo;
        }
        tipText.setText(resId);
        finishButton.setOnClickListener(v -> onFinishClick(v));
    }

    private void onFinishClick(View v) {
        // Builds the launch intent from the view's context and starts it; the floating view itself
        // is not removed here.
        Intent intent = IntentUtil.getStartAppIntent(context);
        context.startActivity(intent);
    }
}
