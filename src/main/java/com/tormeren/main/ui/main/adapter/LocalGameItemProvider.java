/*
 * Draws an installed game's tile under view type 1, the value LocalGameSquareAdapter gives beans
 * whose type is 1. The icon is read through AppUtils from the installed app matching the bean's
 * packageName, and the label is the bean's name.
 */
package com.tormeren.main.ui.main.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;

public class LocalGameItemProvider extends BaseItemProvider<LocalGameBean, BaseViewHolder> {
    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.main_layout_item_local_game_square;
    }

    @Override
    public void convert(BaseViewHolder helper, LocalGameBean data, int position) {
        convertLocalGame(helper, data, position);
    }

    public void convertLocalGame(BaseViewHolder helper, LocalGameBean item, int position) {
        helper.setImageDrawable(R.id.iv_icon, com.blankj.utilcode.util.AppUtils.getAppIcon(item.packageName));
        helper.setText(R.id.tv_name, item.name);
    }
}
