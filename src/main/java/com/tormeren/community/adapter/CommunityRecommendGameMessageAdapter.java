/*
 * Binds each comment in the list to a row. convert hands the holder and item to bindComment, which
 * loads the author's avatar and fills the text fields. It also colours the like and dislike
 * counters from the item's flags, shows the delete button only on the current user's own comments,
 * and fills up to two reply slots. The delete, like and dislike views are registered with
 * addOnClickListener, so the host handles those taps through the base adapter's child-click
 * callback, not here.
 */
package com.tormeren.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityCommentMessageListBean;
import com.tormeren.UserManager;

import java.util.List;

public class CommunityRecommendGameMessageAdapter extends BaseQuickAdapter<CommunityCommentMessageListBean.ListBean, BaseViewHolder> {


    /**
     * Used for Glide requests and to resolve the colour resources in bindComment.
     */
    private Context context;

    public CommunityRecommendGameMessageAdapter(Context context, int layoutResId, List<CommunityCommentMessageListBean.ListBean> data) {
        super(layoutResId, data);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, CommunityCommentMessageListBean.ListBean item) {
        // All row binding is in bindComment, which is protected and can be overridden.
        bindComment(helper, item);
    }


    /**
     * 绑定评论到控件
     *
     * @param commentBean {@link CommunityCommentMessageListBean.ListBean}
     */
    protected void bindComment(BaseViewHolder helper, CommunityCommentMessageListBean.ListBean commentBean) {
        //加载评论头像
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.community_ic_default_avatar);
        Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(commentBean.getUser().getAvatar())
                .into((ImageView) helper.getView(R.id.civ_avatar));

        helper.setText(R.id.tv_author, commentBean.getUser().getUsername());
        // Shows the floor number with the 楼 suffix; for example, floor 3 shows "3楼".
        helper.setText(R.id.tv_floor_num, commentBean.getFloor() + "楼");
        helper.setText(R.id.tv_time, commentBean.getTm_text());
        helper.setText(R.id.tv_content, commentBean.getContent());
        // Wraps the reply count in a label; for example, replay_num 5 gives "共5条回复 >".
        helper.setText(R.id.tv_replay_num, "共" + commentBean.getReplay_num() + "条回复 >");
        helper.setText(R.id.tv_likes_num, String.valueOf(commentBean.getZan()));
        helper.setText(R.id.tv_dislikes_num, String.valueOf(commentBean.getDislike()));

        // These three ids are reported to the adapter's child-click listener with the row
        // position.
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.ll_like_layout);
        helper.addOnClickListener(R.id.ll_dislike_layout);


        // Only the exact string "1" marks the comment as liked; null, empty or any other value
        // gets the normal icon and grey text. Both branches set the icon and the colour so a
        // recycled row does not keep the previous item's state.
        if (!TextUtils.isEmpty(commentBean.getIs_zan()) && commentBean.getIs_zan().equals("1")) {
            helper.setBackgroundRes(R.id.iv_like, R.drawable.community_image_zan_select);
            helper.setTextColor(R.id.tv_likes_num, context.getResources().getColor(R.color.c_w_0074ff));

        } else {
            helper.setBackgroundRes(R.id.iv_like, R.drawable.community_image_zan_normal);
            helper.setTextColor(R.id.tv_likes_num, context.getResources().getColor(R.color.color_gray_66));

        }

        // Dislike follows the same rule: "1" selects the icon and blue text, and anything else
        // resets them.
        if (!TextUtils.isEmpty(commentBean.getIs_dislike()) && commentBean.getIs_dislike().equals("1")) {
            helper.setBackgroundRes(R.id.iv_dislike, R.drawable.community_image_no_zan_select);
            helper.setTextColor(R.id.tv_dislikes_num, context.getResources().getColor(R.color.c_w_0074ff));

        } else {
            helper.setBackgroundRes(R.id.iv_dislike, R.drawable.community_image_no_zan_normal);
            helper.setTextColor(R.id.tv_dislikes_num, context.getResources().getColor(R.color.color_gray_66));

        }

        // Delete shows only when the stored user id is non-empty and equals the comment's
        // from_userid; an empty id always hides it.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId()) && UserManager.getInstance().getUserId().equals(commentBean.getFrom_userid())) {
            helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_delete).setVisibility(View.GONE);
        }

        // 绑定二级目录
        List<CommunityCommentMessageListBean.ListBean.ChildBean> child = commentBean.getChild();
        // A null or empty reply list hides the whole reply block.
        if (child != null && child.size() > 0) {
            helper.getView(R.id.ll_child_layout).setVisibility(View.VISIBLE);
            // Only sizes 1 and 2 are handled; with three or more replies the first two are shown.
            switch (Math.min(child.size(), 2)) {
                case 2:
                    helper.getView(R.id.ll_child1).setVisibility(View.VISIBLE);
                    helper.getView(R.id.ll_child2).setVisibility(View.VISIBLE);

                    // If the reply has a target user name, tv_answer1 and tv_to_user_name1 are
                    // shown and the colon follows the target name. Otherwise both are hidden and
                    // the colon follows the author's name.
                    if (!TextUtils.isEmpty(child.get(0).getUser().getTo_username())) {
                        helper.getView(R.id.tv_answer1).setVisibility(View.VISIBLE);
                        helper.getView(R.id.tv_to_user_name1).setVisibility(View.VISIBLE);

                        helper.setText(R.id.tv_user_name1, child.get(0).getUser().getUsername());
                        helper.setText(R.id.tv_to_user_name1, child.get(0).getUser().getTo_username() + ": ");

                    } else {
                        helper.getView(R.id.tv_answer1).setVisibility(View.GONE);
                        helper.getView(R.id.tv_to_user_name1).setVisibility(View.GONE);

                        helper.setText(R.id.tv_user_name1, child.get(0).getUser().getUsername() + ": ");

                    }
                    helper.setText(R.id.tv_content1, child.get(0).getContent());

                    // The second slot uses the same layout rule with the reply at index 1.
                    if (!TextUtils.isEmpty(child.get(1).getUser().getTo_username())) {
                        helper.getView(R.id.tv_answer2).setVisibility(View.VISIBLE);
                        helper.getView(R.id.tv_to_user_name2).setVisibility(View.VISIBLE);

                        helper.setText(R.id.tv_user_name2, child.get(1).getUser().getUsername());
                        helper.setText(R.id.tv_to_user_name2, child.get(1).getUser().getTo_username() + ": ");

                    } else {
                        helper.getView(R.id.tv_answer2).setVisibility(View.GONE);
                        helper.getView(R.id.tv_to_user_name2).setVisibility(View.GONE);

                        helper.setText(R.id.tv_user_name2, child.get(1).getUser().getUsername() + ": ");
                    }
                    helper.setText(R.id.tv_content2, child.get(1).getContent());

                    break;
                case 1:
                    // With exactly one reply the second slot is hidden, so a recycled row does not
                    // show a stale reply.
                    helper.getView(R.id.ll_child1).setVisibility(View.VISIBLE);
                    helper.getView(R.id.ll_child2).setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(child.get(0).getUser().getTo_username())) {
                        helper.getView(R.id.tv_answer1).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_user_name1, child.get(0).getUser().getUsername());

                        helper.getView(R.id.tv_to_user_name1).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_to_user_name1, child.get(0).getUser().getTo_username() + ": ");
                    } else {
                        helper.getView(R.id.tv_answer1).setVisibility(View.GONE);
                        helper.getView(R.id.tv_to_user_name1).setVisibility(View.GONE);

                        helper.setText(R.id.tv_user_name1, child.get(0).getUser().getUsername() + ": ");

                    }
                    helper.setText(R.id.tv_content1, child.get(0).getContent());


                    break;
            }
        } else {
            // Hiding the outer layout covers both slots, whatever state they were left in.
            helper.getView(R.id.ll_child_layout).setVisibility(View.GONE);
        }
    }

}
