package com.tormeren.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityDetailMessageBean;

import java.util.List;

/**
 * The body of a post, one block a row: a paragraph or an image.
 */
public class CommunityRecommendGameDetailAdapter extends BaseQuickAdapter<CommunityDetailMessageBean.ContentBean, BaseViewHolder> {

    private Context context;

    public CommunityRecommendGameDetailAdapter(Context context, int layoutResId, List<CommunityDetailMessageBean.ContentBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityDetailMessageBean.ContentBean item) {
        boolean hasText = !TextUtils.isEmpty(item.getText());
        // Visibility is set on every bind because holders are recycled; a reused row would
        // otherwise keep the last block's state.
        helper.getView(R.id.tv_content).setVisibility(hasText ? View.VISIBLE : View.GONE);
        helper.setText(R.id.tv_content, item.getText());
        ImageView image = helper.getView(R.id.iv_content);
        if (TextUtils.isEmpty(item.getImage())) {
            // No load for a block without an image; the view is only hidden.
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getImage()).into(image);
        }
        // Image taps reach the adapter's OnItemChildClickListener, not the item click.
        helper.addOnClickListener(R.id.iv_content);
    }
}
