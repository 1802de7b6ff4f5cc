/*
 * Shows the detail of one item within a community message for the /community/item_detail route.
 * ARouter injects twelve string extras into its fields, and onCreate passes them all to
 * CommunityMessageDetailFragment2, which it adds once to the container.
 */
package com.tormeren.community.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/item_detail")
public class CommunityMessageItemDetailActivity extends BaseToolbarActivity {

    /**
     * Every field below is written by the generated injector during inject in onCreate, from the
     * extra named in its annotation; missing extras leave null.
     */
    @Autowired(name = "community_message_id")
    public String messageId;

    @Autowired(name = "community_message_author_id")
    public String authorId;

    @Autowired(name = "community_message_item_id")
    public String itemId;

    @Autowired(name = "community_message_item_from_user_id")
    public String fromUserId;

    @Autowired(name = "community_message_item_title")
    public String itemTitle;

    @Autowired(name = "community_message_item_type")
    public String itemType;

    @Autowired(name = "community_message_item_avatar")
    public String avatar;

    @Autowired(name = "community_message_item_username")
    public String username ;

    @Autowired(name = "community_message_item_tm_text")
    public String tmText;

    @Autowired(name = "community_message_item_content")
    public String content;

    /**
     * Like and dislike states travel as strings and are passed to the fragment unchanged.
     */
    @Autowired(name = "community_message_item_like_status")
    public String likeStatus;

    @Autowired(name = "community_message_item_dislike_status")
    public String dislikeStatus;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the fragment is constructed, because construction reads these fields.
        ARouter.getInstance().inject(this);
        if (findFragment(CommunityMessageDetailFragment2.class.getSimpleName()) == null) {
            // Arguments follow newInstance's parameter order. All of them are Strings, so a
            // swapped pair still compiles and shows wrong data.
            CommunityMessageDetailFragment2 fragment =
                    CommunityMessageDetailFragment2.newInstance(messageId, authorId, itemId, fromUserId,
                            itemTitle, itemType, avatar, username, tmText, content, likeStatus, dislikeStatus);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    CommunityMessageDetailFragment2.class.getSimpleName(), R.id.fl_container);
        }

    }
}
