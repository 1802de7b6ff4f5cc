/*
 * An abstract BaseQuickAdapter whose no-argument constructor passes 0 as the layout resource id.
 */
package com.tormeren.base.widget;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class FBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected FBaseQuickAdapter() {
        super(0);
    }
}
