package com.tormeren.main.ui.game_local.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.main.R;

import java.util.List;

/**
 * The installed games with an open and a more button; the last row (type 2) is the add entry.
 */
public class LocalGameAdapter extends BaseQuickAdapter<LocalGameBean, BaseViewHolder> {

    public LocalGameAdapter(List<LocalGameBean> data) {
        super(R.layout.main_layout_item_local_game, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalGameBean item) {
        boolean add = item.type == LocalGameBean.ITEM_TYPE_ADD_GAME;
        // Both parts get their visibility on every bind, because recycled rows may have shown the
        // other kind.
        helper.getView(R.id.ll_game).setVisibility(add ? View.GONE : View.VISIBLE);
        helper.getView(R.id.ll_add).setVisibility(add ? View.VISIBLE : View.GONE);
        if (!add) {
            helper.setText(R.id.tv_name, item.name);
            // The icon comes from the installed package, not from the bean.
            helper.setImageDrawable(R.id.iv_icon, com.blankj.utilcode.util.AppUtils.getAppIcon(item.packageName));
        }
        // All three are registered on every row. Only the visible ones can be tapped, and the
        // adapter's child click listener tells them apart by view id.
        helper.addOnClickListener(R.id.tv_open);
        helper.addOnClickListener(R.id.tv_more);
        helper.addOnClickListener(R.id.ll_add);
    }
}
