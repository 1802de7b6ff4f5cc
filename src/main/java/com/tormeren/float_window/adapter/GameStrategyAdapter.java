/*
 * Binds game strategy categories to single-text rows, colouring the selected one differently.
 * Every item handed to convert is cast to CategoryBean, so the adapter's data must hold only that
 * type.
 */
package com.tormeren.float_window.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.data.bean.GameStrategyBean;
import com.tormeren.float_window.R;

public class GameStrategyAdapter extends FZBaseQuickAdapter {

    public GameStrategyAdapter() {
        super(R.layout.float_layout_item_game_strategy);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Object item) {
        convertCategory(viewHolder, (GameStrategyBean.CategoryBean) item);
    }

    protected void convertCategory(BaseViewHolder viewHolder, GameStrategyBean.CategoryBean bean) {
        TextView tvName = viewHolder.getView(R.id.tv_name);
        tvName.setText(bean.title);
        // Selected rows get lib_color_4 text on white and the rest get lib_color_3 on lib_color_2;
        // both branches set both values, so a recycled row never keeps the other state's look.
        if (bean.selected) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.lib_color_4));
            tvName.setBackgroundResource(R.color.white);
        } else {
            tvName.setTextColor(mContext.getResources().getColor(R.color.lib_color_3));
            tvName.setBackgroundResource(R.color.lib_color_2);
        }
    }
}
