/*
 * Shows local games as a grid of tiles, choosing a provider for each bean by view type:
 * resolveViewType maps bean.type 1 to the installed-game tile and 2 to the add-game tile, the two
 * providers registered in registerItemProvider. Each created item view goes through AutoUtils.auto
 * before it is bound.
 */
package com.tormeren.main.ui.main.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.tormeren.data.bean.LocalGameBean;

import java.util.List;

public class LocalGameSquareAdapter extends MultipleItemRvAdapter<LocalGameBean, BaseViewHolder> {

    public LocalGameSquareAdapter(List<LocalGameBean> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(LocalGameBean localGameBean) {
        return resolveViewType(localGameBean);
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new LocalGameAddProvider());
        mProviderDelegate.registerProvider(new LocalGameItemProvider());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        com.zhy.autolayout.utils.AutoUtils.auto(baseViewHolder.itemView);
        return baseViewHolder;
    }

    // 1: installed game, 2: "add game" entry
    protected int resolveViewType(LocalGameBean bean) {
        if (bean.type == 1) {
            return 1;
        } else if (bean.type == 2) {
            return 2;
        } else {
            // Any other type yields 0, which neither provider registered here declares.
            return 0;
        }
    }
}
