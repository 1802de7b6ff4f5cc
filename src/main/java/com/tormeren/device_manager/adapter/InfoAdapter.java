/*
 * List adapter that inflates one row layout per item and fills the row's icon and notice text from
 * a DeviceManagerInfoBean. convert casts every item to that bean, so the list must hold only such
 * beans or a ClassCastException is thrown.
 */
package com.tormeren.device_manager.adapter;

import android.annotation.SuppressLint;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.data.bean.DeviceManagerInfoBean;
import com.tormeren.device_manager.R;

public class InfoAdapter extends FZBaseQuickAdapter {

    @SuppressLint("ResourceType")
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindInfo(helper, (DeviceManagerInfoBean) item);
    }

    public InfoAdapter() {
        super(R.layout.device_layout_view_info);
    }

    @SuppressLint("ResourceType")
    protected void bindInfo(BaseViewHolder helper, DeviceManagerInfoBean infoBean) {
        helper.setImageResource(R.id.iv_icon, infoBean.resId);
        helper.setText(R.id.tv_notice_info, infoBean.notice);
    }
}
