/*
 * Renders firmware entries as rows showing date, title, description and an optional install
 * button. The row at adapter position 0 is marked as the newest, with the active icon and a title
 * suffix. Each bind collapses the description to three lines. After layout it checks whether text
 * was cut off, and that decides whether the more/collapse toggle is shown.
 */
package com.tormeren.device_manager.ui.firmware_update.adapter;

import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

public class FirmwareInfoAdapter extends FZBaseQuickAdapter {
    /**
     * Fixed for the whole adapter at construction, so every row either shows or hides the install
     * button.
     */
    private boolean showInstallButton = false;

    public FirmwareInfoAdapter(boolean showInstallButton) {
        super(R.layout.device_layout_item_firmware_info);
        this.showInstallButton = showInstallButton;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindInfoItem(helper, (FirmwareInfoBean) item);
    }

    protected void bindInfoItem(BaseViewHolder helper, FirmwareInfoBean bean) {
        helper.setText(R.id.tv_date, bean.date);
        helper.setText(R.id.tv_firmware_info, bean.desc);
        helper.setImageResource(R.id.iv_bluetooch, helper.getAdapterPosition() == 0
                ? R.drawable.device_ic_bluetooth_active : R.drawable.device_ic_bluetooth_inactive);
        helper.setText(R.id.tv_version_name, helper.getAdapterPosition() == 0
                ? bean.title + "(最新)" : bean.title);
        helper.addOnClickListener(R.id.tv_install);
        helper.getView(R.id.tv_install).setVisibility(showInstallButton ? View.VISIBLE : View.GONE);
        //控制更多按钮以及展开收回的显示隐藏
        TextView desc = helper.getView(R.id.tv_firmware_info);
        TextView more = helper.getView(R.id.tv_more);
        // Rows are recycled, so the label and the three-line limit are reset on every bind;
        // otherwise an expanded state would carry over to another item.
        more.setText("更多");
        desc.setMaxLines(3);
        // Posted so the check runs after the TextView is laid out and getLayout reflects the
        // three-line limit.
        desc.post(() -> updateMoreVisibility(desc, more));
        more.setOnClickListener(v -> toggleExpand(more, desc, v));
    }

    private static void updateMoreVisibility(TextView tvDesc, TextView more) {
        Layout layout = tvDesc.getLayout();
        int ellipsisCount = layout.getEllipsisCount(tvDesc.getLineCount() - 1);
        if (ellipsisCount > 0) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }

    }

    private static void toggleExpand(TextView more, TextView desc, View v) {
        // The label text doubles as the state. The more label means collapsed. Expanding swaps the
        // line limit for a pixel cap equal to the screen height, and collapsing restores three
        // lines.
        if (more.getText().equals("更多")) {
            more.setText("收起");
            DisplayMetrics displayMetrics = desc.getResources().getDisplayMetrics();
            desc.setMaxHeight(displayMetrics.heightPixels);
        } else if (more.getText().equals("收起")) {
            more.setText("更多");
            desc.setMaxLines(3);
        }
    }
}
