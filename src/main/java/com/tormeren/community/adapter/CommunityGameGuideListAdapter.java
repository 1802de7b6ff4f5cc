package com.tormeren.community.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityStrategyBean;

import java.util.List;

/**
 * A game's guides: cover, title and time.
 */
public class CommunityGameGuideListAdapter extends BaseQuickAdapter<CommunityStrategyBean.ListBean, BaseViewHolder> {

    /**
     * Kept for Glide, which ties each load to this context.
     */
    private Context context;

    public CommunityGameGuideListAdapter(Context context, int layoutResId, List<CommunityStrategyBean.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityStrategyBean.ListBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_time, item.getUpdatetime_text());
        // Glide drops the recycled view's earlier request, so a late cover cannot land on the
        // wrong row.
        Glide.with(context).load(item.getImage()).into((ImageView) helper.getView(R.id.iv_image));
    }
}
