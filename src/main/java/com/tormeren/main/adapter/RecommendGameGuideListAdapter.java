package com.tormeren.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.CommunityRecommendStrategyBean;
import com.tormeren.main.R;

import java.util.List;

/**
 * The strategy page's posts: title, summary, views and picture.
 */
public class RecommendGameGuideListAdapter extends BaseQuickAdapter<CommunityRecommendStrategyBean.ListBean, BaseViewHolder> {

    private final Context context;

    /**
     * The layout comes from the caller and must hold tv_title, tv_description, tv_views_num and
     * iv_image.
     */
    public RecommendGameGuideListAdapter(Context context, int layoutResId, List<CommunityRecommendStrategyBean.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityRecommendStrategyBean.ListBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_description, item.getDescription());
        helper.setText(R.id.tv_views_num, item.getViews());
        // Glide is tied to the given context, not the row, so loads follow that context's
        // lifecycle.
        Glide.with(context).load(item.getImage()).into((ImageView) helper.getView(R.id.iv_image));
    }
}
