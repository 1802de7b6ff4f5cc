/*
 * Fills the twelve routed string fields of CommunityMessageItemDetailActivity from its launch
 * intent when ARouter.inject is called on it.
 */
package com.tormeren.community.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommunityMessageItemDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target is cast without a check, so inject must only be called with a
    // CommunityMessageItemDetailActivity.
    CommunityMessageItemDetailActivity substitute = (CommunityMessageItemDetailActivity)target;
    // Each key matches the name in that field's @Autowired annotation, and an absent extra sets
    // the field to null. The like and dislike statuses arrive as strings, not booleans.
    substitute.itemId = substitute.getIntent().getStringExtra("community_message_item_id");
    substitute.authorId = substitute.getIntent().getStringExtra("community_message_author_id");
    substitute.messageId = substitute.getIntent().getStringExtra("community_message_id");
    substitute.fromUserId = substitute.getIntent().getStringExtra("community_message_item_from_user_id");
    substitute.itemTitle = substitute.getIntent().getStringExtra("community_message_item_title");
    substitute.itemType = substitute.getIntent().getStringExtra("community_message_item_type");
    substitute.avatar = substitute.getIntent().getStringExtra("community_message_item_avatar");
    substitute.username = substitute.getIntent().getStringExtra("community_message_item_username");
    substitute.tmText = substitute.getIntent().getStringExtra("community_message_item_tm_text");
    substitute.content = substitute.getIntent().getStringExtra("community_message_item_content");
    substitute.likeStatus = substitute.getIntent().getStringExtra("community_message_item_like_status");
    substitute.dislikeStatus = substitute.getIntent().getStringExtra("community_message_item_dislike_status");
  }
}
