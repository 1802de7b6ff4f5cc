/*
 * Adapter for the horizontal game-category strip: each CommunityGameCat is bound to the
 * community_game_cat_detail layout, with its title as text and icon_image loaded into the image
 * view.
 */
package com.tormeren.community.ui.main;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.image.ImageLoader;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;

public class CommunityGameCatAdapter extends FZBaseQuickAdapter<CommunityGameCat, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder baseViewHolder, CommunityGameCat gameCat) {
        // Binding is done in convertGameCat, which is protected.
        convertGameCat(baseViewHolder, gameCat);
    }


    public CommunityGameCatAdapter() {
        super(R.layout.community_game_cat_detail);
    }


    protected void convertGameCat(BaseViewHolder baseViewHolder, CommunityGameCat gameCat) {
        baseViewHolder.setText(R.id.tv_name, gameCat.title);
        ImageView imageView = baseViewHolder.getView(R.id.iv_game_cat);
        // The same ImageView serves as both loader arguments, the same way the article rows load
        // their images.
        ImageLoader.getInstance().load(imageView, imageView, gameCat.icon_image);

    }
}
