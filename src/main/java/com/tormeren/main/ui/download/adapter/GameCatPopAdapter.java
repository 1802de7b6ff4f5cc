package com.tormeren.main.ui.download.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.R;

/**
 * The category picker's grid; the current category is shown selected.
 */
public class GameCatPopAdapter extends BaseQuickAdapter<GameCatEntity, BaseViewHolder> {

    private final int selectedIndex;

    public GameCatPopAdapter(int selectedIndex) {
        super(R.layout.main_layout_item_game_cat, null);
        // The selection is fixed here. Showing a different pick needs a new adapter.
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameCatEntity item) {
        helper.setText(R.id.tv_cat_name, item.title);
        // The index comes from indexOf (equals), so rows equal to an earlier one take that earlier
        // one's index.
        helper.getView(R.id.tv_cat_name).setSelected(getData().indexOf(item) == selectedIndex);
    }
}
