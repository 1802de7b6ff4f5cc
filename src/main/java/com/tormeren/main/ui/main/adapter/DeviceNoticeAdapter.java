/*
 * Lists device notices in a RecyclerView, binding each item's title and content into the notice
 * row layout. convert only delegates to convertNotice, so overriding that method changes the
 * binding. onCreateViewHolder lets the base class create the holder, then passes its item view
 * through AutoUtils.auto before the holder is returned.
 */
package com.tormeren.main.ui.main.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.DeviceSpecialBean;
import com.tormeren.main.R;

public class DeviceNoticeAdapter extends BaseQuickAdapter<DeviceSpecialBean, BaseViewHolder> {

    public DeviceNoticeAdapter() {
        super(R.layout.main_layout_item_device_notice);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceSpecialBean item) {
        convertNotice(helper, item);
    }

    protected void convertNotice(BaseViewHolder helper, DeviceSpecialBean item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_notice, item.content);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        com.zhy.autolayout.utils.AutoUtils.auto(baseViewHolder.itemView);
        return baseViewHolder;
    }
}
