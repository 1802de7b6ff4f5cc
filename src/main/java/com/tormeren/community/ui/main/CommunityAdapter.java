/*
 * Multi-type list adapter for the community feed. getViewType maps each bean to a view type, and
 * the registered providers bind the rows: one provider handles game category rows and one handles
 * all articles.
 */
package com.tormeren.community.ui.main;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.tormeren.data.bean.BaseCommunityBean;

import java.util.List;

public class CommunityAdapter extends MultipleItemRvAdapter {
    @Override
    protected int getViewType(Object o) {
        // Delegates to resolveItemType, which is protected and holds the actual mapping.
        return resolveItemType((BaseCommunityBean) o);
    }

    public CommunityAdapter(List data) {
        super(data);
        // The providers are registered while finishInitialize runs, so it has to come after
        // super(data) and before any row is bound.
        this.finishInitialize();
    }


    // Game category rows (type 1) keep their own provider; every other item uses the article provider (type 5).
    protected int resolveItemType(BaseCommunityBean baseCommunityBean) {
        int articleType = baseCommunityBean.getArticleType();
        if (articleType == BaseCommunityBean.CAT_GAME_CAT) {
            return articleType;
        }

        return 5;
    }


    @Override
    public void registerItemProvider() {
        // Each provider's viewType must equal a value resolveItemType can return, which here is
        // CAT_GAME_CAT or 5.
        mProviderDelegate.registerProvider(new GameCatProvider());
        mProviderDelegate.registerProvider(new ArticleImageProvider());
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        View itemView = baseViewHolder.itemView;
        // Scales the freshly inflated row with the AutoLayout utility so its sizes follow the
        // screen.
        com.zhy.autolayout.utils.AutoUtils.auto(itemView);
        return baseViewHolder;
    }
}
