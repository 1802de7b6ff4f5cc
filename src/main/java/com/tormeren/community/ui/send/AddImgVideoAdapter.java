/*
 * Grid adapter for the send screen that picks a row layout per item: each item's getType() value
 * selects the registered provider whose viewType() matches. An item returning 1 is bound by
 * ImageAddProvider as a picked image or video, and an item returning 3 by SimpleAddProvider as the
 * add tile.
 */
package com.tormeren.community.ui.send;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.tormeren.data.bean.BaseAddBean;

import java.util.List;

public class AddImgVideoAdapter extends MultipleItemRvAdapter<BaseAddBean, BaseViewHolder> {
    protected int getViewType(BaseAddBean item) {
        return typeOf(item);
    }

    public AddImgVideoAdapter(List data) {
        super(data);
        finishInitialize();
    }

    protected int typeOf(BaseAddBean item) {
        return item.getType();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ImageAddProvider());
        mProviderDelegate.registerProvider(new SimpleAddProvider());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        com.zhy.autolayout.utils.AutoUtils.auto(holder.itemView);
        return holder;
    }
}
