package com.tormeren.main.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_detail.GameDetailActivity;

import java.util.List;

/**
 * Game rows; a bean of type 2 is a category header holding only catName. Tapping a game opens its
 * detail.
 */
public class GameItemAdapter extends BaseQuickAdapter<GameBean, BaseViewHolder> {

    public GameItemAdapter(List<GameBean> data) {
        super(R.layout.main_layout_item_game, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameBean item) {
        boolean header = item.type == 2;
        // Both parts get their visibility on every bind, because a recycled row may last have
        // shown the other kind of item.
        helper.getView(R.id.tv_cat_name).setVisibility(header ? View.VISIBLE : View.GONE);
        helper.getView(R.id.ll_game).setVisibility(header ? View.GONE : View.VISIBLE);
        if (header) {
            helper.setText(R.id.tv_cat_name, item.catName);
            // This clears any listener a recycled game row left behind, so tapping a header opens
            // nothing.
            helper.itemView.setOnClickListener(null);
            return;
        }
        helper.setText(R.id.tv_game_name, item.title);
        helper.setText(R.id.tv_game_description, item.description);
        helper.setText(R.id.tv_game_state, item.installed ? R.string.installed : R.string.not_installed);
        Glide.with(helper.itemView).load(item.thumb).into((ImageView) helper.getView(R.id.iv_game_icon));
        // The bean is captured at bind time, so the tap opens the game this row last showed.
        helper.itemView.setOnClickListener(v -> GameDetailActivity.start(v.getContext(), item.id));
    }
}
