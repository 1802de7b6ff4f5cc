package com.tormeren.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.UserManager;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityDetailMessageItemListBean;

import java.util.List;

/**
 * The replies under one comment; delete shows on the user's own replies only.
 */
public class CommunityRecommendGameItemMessageAdapter extends BaseQuickAdapter<CommunityDetailMessageItemListBean.ListBean, BaseViewHolder> {

    /**
     * Glide needs this context for every avatar load in convert.
     */
    private Context context;

    public CommunityRecommendGameItemMessageAdapter(Context context, int layoutResId, List<CommunityDetailMessageItemListBean.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityDetailMessageItemListBean.ListBean item) {
        // The placeholder shows until the avatar loads, and also when the avatar url is null.
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.community_ic_default_avatar))
                .load(item.getUser().getAvatar())
                .into((ImageView) helper.getView(R.id.civ_avatar));
        helper.setText(R.id.tv_author, item.getUser().getUsername());
        helper.setText(R.id.tv_time, item.getTm_text());
        String toUser = item.getUser().getTo_username();
        // A reply to someone shows the target's name before the content; an empty or null
        // to_username shows the content alone.
        helper.setText(R.id.tv_content, TextUtils.isEmpty(toUser) ? item.getContent() : "回复 " + toUser + ": " + item.getContent());
        // Only the string "1" counts as liked; null or any other value shows the normal icon.
        helper.setBackgroundRes(R.id.iv_like, "1".equals(item.getIs_zan())
                ? R.drawable.community_image_zan_select : R.drawable.community_image_zan_normal);
        helper.setBackgroundRes(R.id.iv_dislike, "1".equals(item.getIs_dislike())
                ? R.drawable.community_image_no_zan_select : R.drawable.community_image_no_zan_normal);
        String userId = UserManager.getInstance().getUserId();
        // Delete shows only to a logged-in user on a reply whose from_userid equals their id; with
        // no user id it is always hidden.
        helper.getView(R.id.tv_delete).setVisibility(!TextUtils.isEmpty(userId) && userId.equals(item.getFrom_userid())
                ? View.VISIBLE : View.GONE);
        // These child clicks reach the adapter's child click listener, which tells delete, like
        // and dislike apart by view id.
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.ll_like_layout);
        helper.addOnClickListener(R.id.ll_dislike_layout);
    }
}
