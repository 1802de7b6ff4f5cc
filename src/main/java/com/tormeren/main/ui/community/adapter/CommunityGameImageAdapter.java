/*
 * Shows a strategy list as images: convert hands each item to convertImage, which loads the item's
 * icon URL into iv_imageView. convertImage is protected, so a subclass can override it.
 */
package com.tormeren.main.ui.community.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.image.ImageLoader;
import com.tormeren.data.bean.CommunityIndexTopInfo;
import com.tormeren.main.R;

public class CommunityGameImageAdapter extends BaseQuickAdapter<CommunityIndexTopInfo.StrategyListBean, BaseViewHolder> {

    protected CommunityGameImageAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityIndexTopInfo.StrategyListBean item) {
        convertImage(helper, item);
    }

    protected void convertImage(BaseViewHolder helper, CommunityIndexTopInfo.StrategyListBean item) {

        // The icon is loaded into iv_imageView with the row's view as the Glide loading host.
        ImageLoader.getInstance().load(helper.itemView, (ImageView) helper.getView(R.id.iv_imageView), item.getIcon_image());
    }
}
