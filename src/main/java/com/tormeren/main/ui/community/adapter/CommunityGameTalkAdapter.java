/*
 * Binds one community article to a recycled list row. It sets the avatar, author, update time,
 * title, the source row's visibility, the pinned badge, a cover image, the description and the
 * view, like and comment counts. Each Glide load into a view is preceded by clear on that view, so
 * an earlier request still running for the recycled row cannot draw into it later.
 */
package com.tormeren.main.ui.community.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.CommunityArticleBean;
import com.tormeren.main.R;

import java.util.List;

public class CommunityGameTalkAdapter extends BaseQuickAdapter<CommunityArticleBean.ListBean, BaseViewHolder> {
    /**
     * 0 shows ll_from_layout and any other value hides it. The default is 0.
     */
    private int showSource;

    protected CommunityGameTalkAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityArticleBean.ListBean item) {

        convertTalk(helper, item);

    }

    protected void convertTalk(BaseViewHolder helper, CommunityArticleBean.ListBean item) {
        //加载头像
        RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.mian_default_avatar);
        ImageView imageView = helper.getView(R.id.civ_avatar);
        // The avatar placeholder comes from the default options, so a missing avatar URL shows the
        // default avatar.
        Glide.with(helper.itemView).clear(imageView);
        Glide.with(helper.itemView).applyDefaultRequestOptions(options).load(item.getAvatar()).into(imageView);
        helper.setText(R.id.tv_author, item.getAuthor());
        helper.setText(R.id.tv_update_time, item.getUpdatetime_text());
        helper.setText(R.id.tv_title, item.getTitle());
        if (showSource == 0) {
            helper.getView(R.id.ll_from_layout).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.ll_from_layout).setVisibility(View.GONE);
        }

        //是否显示置顶
        if (!TextUtils.isEmpty(item.getIs_top()) && item.getIs_top().equals("1")) { //置顶存在，并且isTop=1时
            helper.getView(R.id.tv_is_top).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_is_top).setVisibility(View.GONE);
        }



        ImageView iv_image = helper.getView(R.id.iv_image);
        //显示帖子主要内容信息
        List<ArticleList.ArticleBean.ImageBean> list = item.getImage();
        // Only the first image of the list is used as the cover.
        if (list != null && list.size() > 0) {
            RequestOptions imageOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.main_community_recommend_bg_holder);
            Glide.with(helper.itemView).clear(iv_image);
            Glide.with(helper.itemView).applyDefaultRequestOptions(imageOptions).load(item.getImage().get(0).getUrl()).into(iv_image);
        } else {
            RequestOptions imageOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.main_community_recommend_bg_holder);
            Glide.with(helper.itemView).clear(iv_image);
            // With no images the placeholder drawable itself is loaded, so a recycled row does not
            // keep the previous article's cover.
            Glide.with(helper.itemView).applyDefaultRequestOptions(imageOptions).load(R.drawable.main_community_recommend_bg_holder).into(iv_image);
        }


        helper.setText(R.id.tv_description, item.getDescription());
        // The like count is turned into text with + "", and views and comments are passed exactly
        // as their getters return them.
        helper.setText(R.id.tv_views_num, item.getViews());
        helper.setText(R.id.tv_likes_num, item.getLikes() + "");
        helper.setText(R.id.tv_comments_num, item.getComments());

    }

}
