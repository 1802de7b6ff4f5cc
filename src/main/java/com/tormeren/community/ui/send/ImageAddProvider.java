/*
 * Binds one picked image or video tile in the send grid: the item is cast to ContentAddBean, its
 * path is loaded into the thumbnail, and the video badge is shown only for videos. The remove
 * button is registered as a child-click target, so the adapter's child click listener receives its
 * taps.
 */
package com.tormeren.community.ui.send;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.image.ImageLoader;
import com.tormeren.community.R;
import com.tormeren.data.bean.BaseAddBean;
import com.tormeren.data.bean.ContentAddBean;

public class ImageAddProvider extends BaseItemProvider<BaseAddBean,BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, BaseAddBean data, int position) {
        bindImage(helper, data, position);
    }

    @Override
    public int layout() {
        return R.layout.commnity_item_img_add;
    }

    public void bindImage(BaseViewHolder helper, BaseAddBean data,int position) {
        ContentAddBean bean = (ContentAddBean) data;

        ImageView ivImage = (ImageView) helper.getView(R.id.iv_img);
        ImageView ivVideoMark = (ImageView) helper.getView(R.id.iv_video_mark);

        ImageLoader.getInstance().load(ivImage, ivImage, bean.path);
        // Visibility is set on both branches because view holders are reused across items.
        if (bean.video){
            ivVideoMark.setVisibility(View.VISIBLE);
        }else {
            ivVideoMark.setVisibility(View.GONE);
        }

        helper.addOnClickListener(R.id.iv_remove);
    }

    @Override
    public int viewType() {
        return 1;
    }
}
