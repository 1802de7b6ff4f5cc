/*
 * Binds the add tile that ends the send grid. It registers no child click targets, so taps on it
 * reach the adapter's item click listener, which opens the picker.
 */
package com.tormeren.community.ui.send;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.community.R;
import com.tormeren.data.bean.BaseAddBean;

public class SimpleAddProvider extends BaseItemProvider<BaseAddBean,BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, BaseAddBean data, int position) {
        bindSimple(helper, data, position);
    }

    @Override
    public int layout() {
        return R.layout.commnity_item_simple_add;
    }

    public void bindSimple(BaseViewHolder helper, BaseAddBean data,int position) {
        ImageView ivImage = (ImageView) helper.getView(R.id.iv_image);
    }

    @Override
    public int viewType() {
        // Items whose getType() returns 3 are bound here.
        return 3;
    }
}
