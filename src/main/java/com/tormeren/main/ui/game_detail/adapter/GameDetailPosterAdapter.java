/*
 * Binds each poster URL in the list to an image item. convert hands every item to loadPoster,
 * which has Glide load the URL into the item's ImageView and show a placeholder drawable until the
 * image arrives. Each new view holder is scaled by AutoUtils before it is first used.
 */
package com.tormeren.main.ui.game_detail.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.main.R;
import com.zhy.autolayout.utils.AutoUtils;

public class GameDetailPosterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GameDetailPosterAdapter() {
        super(R.layout.main_layout_item_game_poster);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        loadPoster(holder, item);
    }

    /**
     * 加载海报
     */
    protected void loadPoster(BaseViewHolder holder, String posterUrl) {
        ImageView ivGamePoster = holder.getView(R.id.iv_game_poster);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.main_bg_banner_place_holder);
        Glide.with(ivGamePoster).applyDefaultRequestOptions(options).load(posterUrl).into(ivGamePoster);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The freshly inflated item view is scaled once here, at creation, so binding a recycled
        // holder does not scale it again.
        AutoUtils.auto(holder.itemView);
        return holder;
    }
}
