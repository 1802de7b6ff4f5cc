package com.tormeren.apex_space.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.R;

/**
 * 灯光颜色色块列表，item 为色块图片资源
 */
public class SpaceSettingLedColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public SpaceSettingLedColorAdapter() {
        super(R.layout.space_layout_setting_led_color_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // The item is a drawable resource id, not a color value, so it is set as the row's image.
        helper.setImageResource(R.id.iv_image_color, item);
    }
}
