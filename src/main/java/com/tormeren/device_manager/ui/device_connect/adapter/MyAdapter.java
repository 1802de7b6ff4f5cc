/*
 * Base adapter for DeviceItem rows that passes 0 as the layout resource to BaseQuickAdapter.
 * convert forwards each item to convertItem, which is empty here, so binding is left to subclasses
 * of the protected constructor.
 */
package com.tormeren.device_manager.ui.device_connect.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.ui.device_connect.DeviceItem;

/**
 * ================================================
 * <p>
 * 引导页面 设备类型 的adapter
 *
 * ================================================
 */

public class MyAdapter extends BaseQuickAdapter<DeviceItem, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, DeviceItem item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder holder, DeviceItem item) {
    }

    protected MyAdapter() {
        super(0);
    }
}
