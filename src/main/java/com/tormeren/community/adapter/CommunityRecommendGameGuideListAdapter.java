package com.tormeren.community.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityRecommendMainStrategyBean;

import java.util.List;

/**
 * Recommended strategies: cover, title and time.
 */
public class CommunityRecommendGameGuideListAdapter extends BaseQuickAdapter<CommunityRecommendMainStrategyBean.ListBean, BaseViewHolder> {

    private Context context;

    public CommunityRecommendGameGuideListAdapter(Context context, int layoutResId, List<CommunityRecommendMainStrategyBean.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityRecommendMainStrategyBean.ListBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_time, item.getUpdatetime_text());
        // Glide replaces any earlier load on this view, so a recycled row shows only its own
        // cover.
        Glide.with(context).load(item.getImage()).into((ImageView) helper.getView(R.id.iv_image));
    }
}
