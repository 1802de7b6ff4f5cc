/*
 * Draws the fixed "add game" tile in the local game grid under view type 2, the value
 * LocalGameSquareAdapter gives beans whose type is 2. It shares the installed-game tile layout but
 * ignores the bean, always setting the add icon and the add_game text.
 */
package com.tormeren.main.ui.main.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;

public class LocalGameAddProvider extends BaseItemProvider<LocalGameBean, BaseViewHolder> {
    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.main_layout_item_local_game_square;
    }

    @Override
    public void convert(BaseViewHolder helper, LocalGameBean data, int position) {
        convertAddGame(helper, data, position);
    }

    public void convertAddGame(BaseViewHolder helper, LocalGameBean item, int position) {
        helper.setImageResource(R.id.iv_icon, R.drawable.main_ic_add_game_square);
        helper.setText(R.id.tv_name, R.string.add_game);
    }
}
