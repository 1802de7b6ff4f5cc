package com.tormeren.device_manager.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.data.bean.DeviceSpecialBean;
import com.tormeren.device_manager.R;

/**
 * Binds each of the server's device notes (DeviceSpecialBean) to device_layout_item_special_note.
 */
public class SpecialNoteAdapter extends FZBaseQuickAdapter {

    public SpecialNoteAdapter() {
        super(R.layout.device_layout_item_special_note);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast assumes every item added is a DeviceSpecialBean; any other type throws
        // ClassCastException here.
        DeviceSpecialBean bean = (DeviceSpecialBean) item;
        helper.setText(R.id.tv_title, bean.title);
        helper.setText(R.id.tv_content, bean.content);
    }
}
