/*
 * Binds each FirmwareUpdateSelectBean to one list row: its id becomes the name text, and its
 * selected flag becomes the view's selected state. Taps on the name reach whoever listens through
 * the adapter's child-click mechanism.
 */
package com.tormeren.device_manager.ui.firmware_update.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.data.bean.FirmwareUpdateSelectBean;
import com.tormeren.device_manager.R;

public class DeviceSelectAdapter extends FZBaseQuickAdapter {
    public DeviceSelectAdapter() {
        super(R.layout.device_layout_item_device_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be FirmwareUpdateSelectBean; any other type fails this cast.
        bindSelectItem(helper, ((FirmwareUpdateSelectBean) item));
    }

    protected void bindSelectItem(BaseViewHolder helper, FirmwareUpdateSelectBean item){
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.id);
        helper.addOnClickListener(R.id.tv_name);
        tvName.setSelected(item.selected);
    }
}
