/*
 * Lists named items for choosing an LED type, inflating one row layout per item and coloring each
 * name by whether its item is checked. Every view holder the base adapter creates is passed
 * through AutoUtils.auto before it is returned.
 */
package com.tormeren.apex_space.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.apex_space.bean.MacroListBean;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

public class SpaceSettingLedTypeAdapter extends BaseQuickAdapter<MacroListBean.MacroItem, BaseViewHolder> {
    public SpaceSettingLedTypeAdapter() {
        super(R.layout.space_layout_setting_led_type_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MacroListBean.MacroItem item) {
        bindLedType(helper, item);
    }

    protected void bindLedType(BaseViewHolder helper, MacroListBean.MacroItem bean) {
        TextView ledType = (TextView) helper.getView(R.id.tv_name);
        // Checked items show their name in the primary dark color and others in white. Both
        // branches set a color, so a recycled row never keeps the previous item's color.
        if (bean.isChecked()) {
            ledType.setTextColor(mContext.getColor(R.color.colorPrimaryDark));
        } else {
            ledType.setTextColor(mContext.getColor(R.color.white));
        }
        ledType.setText(bean.getName());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        //让布局支持autoLayout
        AutoUtils.auto(holder.itemView);
        return holder;
    }
}
