package com.tormeren.base.widget;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

public abstract class FZBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public FZBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder = super.onCreateViewHolder(parent, viewType);
        // Each new holder's itemView goes through AutoUtils.auto right after the base creates it, before it
        // is returned for binding.
        AutoUtils.auto(holder.itemView);
        return holder;
    }
}
