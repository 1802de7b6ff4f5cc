package com.tormeren.community.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityMyMessageBean;

import java.util.List;

/**
 * The user's comments or likes: the article's title, the text and the time.
 */
public class CommunityMyMessageAdapter extends BaseQuickAdapter<CommunityMyMessageBean.ListBean, BaseViewHolder> {

    public CommunityMyMessageAdapter(Context context, int layoutResId, List<CommunityMyMessageBean.ListBean> data) {
        super(layoutResId, data);
    }

    /**
     * Rows bind only text, so nothing loads per row. The time shown is the server's formatted
     * tm_text.
     */
    @Override
    protected void convert(BaseViewHolder helper, CommunityMyMessageBean.ListBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, item.getTm_text());
    }
}
