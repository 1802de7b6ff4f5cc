/*
 * Binds one community article row for the multi-type feed, covering author, badges, time, title, a
 * media area, a description, an optional configuration card and counters. CommunityAdapter sends
 * every item that is not a game category here under view type 5, and convertArticle fills the row.
 * Several blocks write the same views, so their order sets the final visibility: the description
 * block runs after the media block, and the config block runs last, overriding both for tvContent.
 */
package com.tormeren.community.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.image.ImageLoader;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.BaseCommunityBean;
import com.google.common.base.Strings;

class ArticleImageProvider extends BaseItemProvider {

    public ArticleImageProvider() {
    }

    @Override
    public int viewType() {
        // Must equal the value CommunityAdapter.resolveItemType returns for non-category items, or
        // those rows would have no provider to bind them.
        return 5;
    }


    @Override
    public int layout() {
        return R.layout.community_item_article_image;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // The adapter only hands in community beans, so the cast holds for every item routed to
        // this provider.
        convertArticle(baseViewHolder, (BaseCommunityBean) o, i);
    }


    public void convertArticle(BaseViewHolder baseViewHolder, BaseCommunityBean baseCommunityBean, int i) {
        // Any item routed to type 5 must be an ArticleBean, since the cast here has no fallback.
        ArticleList.ArticleBean item = (ArticleList.ArticleBean) baseCommunityBean;
        ImageView ivAvatar = baseViewHolder.getView(R.id.iv_avatar);
        TextView tvAuthor = baseViewHolder.getView(R.id.tv_author);
        TextView tvOfficialNotice = baseViewHolder.getView(R.id.tv_official_notice);
        TextView tvHot = baseViewHolder.getView(R.id.tv_hot);
        TextView tvHotTop = baseViewHolder.getView(R.id.tv_hot_top);
        TextView tvPublishTime = baseViewHolder.getView(R.id.tv_publish_time);
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        TextView tvContent = baseViewHolder.getView(R.id.tv_content);
        ImageView ivImage = baseViewHolder.getView(R.id.iv_image);
        ImageView ivVideoMark = baseViewHolder.getView(R.id.iv_video_mark);
        View configMark = baseViewHolder.getView(R.id.config_mark);
        ImageView ivGameIcon = baseViewHolder.getView(R.id.iv_game_icon);
        TextView tvConfigName = baseViewHolder.getView(R.id.tv_config_name);
        TextView tvDownloadStatus = baseViewHolder.getView(R.id.tv_download_status);
        TextView tvInfo = baseViewHolder.getView(R.id.tv_info);
        TextView tvViewNum = baseViewHolder.getView(R.id.tv_view_num);
        TextView tvPrizeNum = baseViewHolder.getView(R.id.tv_prize_num);
        TextView tvCommentNum = baseViewHolder.getView(R.id.tv_comment_num);

        // The same ImageView is passed as both loader arguments; the avatar URL comes straight
        // from the bean.
        ImageLoader.getInstance().load(ivAvatar, ivAvatar, item.getAvatar());
        tvAuthor.setText(item.getAuthor());
        // Both badges are set to visible or gone on every bind, because a recycled holder keeps
        // the previous row's visibility.
        if (item.isOfficial()) {
            tvOfficialNotice.setVisibility(View.VISIBLE);
        } else {
            tvOfficialNotice.setVisibility(View.GONE);
        }
        if (item.isTop()) {
            tvHotTop.setVisibility(View.VISIBLE);
        } else {
            tvHotTop.setVisibility(View.GONE);
        }
        tvPublishTime.setText(item.getUpdatetime_text());
        tvTitle.setText(item.getTitle());

        // 4: video article, 3: article with one image
        if (item.getArticleType() == BaseCommunityBean.CAT_VIDEO) {
            tvContent.setVisibility(View.GONE);
            ivVideoMark.setVisibility(View.VISIBLE);
            ivImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(ivImage, ivImage, item.getVideo_img());
        } else if (item.getArticleType() == BaseCommunityBean.CAT_IMAGE) {
            tvContent.setVisibility(View.VISIBLE);
            ivVideoMark.setVisibility(View.GONE);
            ivImage.setVisibility(View.VISIBLE);
            // Only the first entry of the image list is displayed.
            ImageLoader.getInstance().load(ivImage, ivImage, item.getImage().get(0).getUrl());
        } else {
            // Other types hide the image and the play mark and leave tvContent for the description
            // block to decide.
            ivVideoMark.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
        }

        String content = item.getDescription();
        // This decides tvContent no matter what the media block chose: a video article with the
        // description "abc" ends with tvContent visible and showing "abc".
        if (Strings.isNullOrEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }

        if (item.isConfigType()) {
            configMark.setVisibility(View.VISIBLE);
            // With config info present, the card takes the description's place: tvContent is
            // hidden again, and the icon comes from the version mapped to a local device type.
            if (item.getCfg_info() != null) {
                tvContent.setVisibility(View.GONE);
                ivGameIcon.setImageResource(ArticleList.ArticleBean.CfgInfoBean.getConfigDeviceMark(
                        ArticleList.ArticleBean.CfgInfoBean.convertNetDeviceTypeToLocal(item.getCfg_info().getVersion())));
                // Shown as gamepad and model name joined by a slash, e.g. gamepad "A" and model
                // "B" give "A/B".
                tvConfigName.setText(String.format("%s/%s", item.getCfg_info().getGamepad(), item.getCfg_info().getModel_name()));
                int downnum = item.getCfg_info().getDownnum();
                // A count of 3 is formatted into the _times_download string; zero or a negative
                // count shows the no-download text instead.
                if (downnum > 0) {
                    tvDownloadStatus.setText(String.format(mContext.getString(R.string._times_download),downnum));
                } else {
                    tvDownloadStatus.setText(mContext.getString(R.string.no_download_current));
                }
                tvInfo.setText(item.getCfg_info().getGame_name());
            }
        } else {
            configMark.setVisibility(View.GONE);
        }
        // Views, likes and comments are shown as raw numbers through String.valueOf, with no
        // shortening.
        tvViewNum.setText(String.valueOf(item.getViews()));
        tvPrizeNum.setText(String.valueOf(item.getLikes()));
        tvCommentNum.setText(String.valueOf(item.getComments()));

    }
}
