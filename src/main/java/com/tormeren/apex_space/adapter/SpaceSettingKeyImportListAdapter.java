package com.tormeren.apex_space.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.R;

/**
 * 已保存的按键设置名称列表
 */
public class SpaceSettingKeyImportListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Each row shows one saved setting name exactly as given; the rows hold no other data.
     */
    public SpaceSettingKeyImportListAdapter() {
        super(R.layout.space_layout_setting_key_import_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
    }
}
