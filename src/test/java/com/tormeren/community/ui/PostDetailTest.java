package com.tormeren.community.ui;

import static com.tormeren.community.CommunityRule.api;
import static com.tormeren.community.CommunityRule.await;
import static com.tormeren.community.CommunityRule.login;
import static com.tormeren.community.CommunityRule.pullUp;
import static com.tormeren.community.CommunityRule.row;
import static com.tormeren.community.CommunityRule.size;
import static com.tormeren.community.CommunityRule.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tormeren.community.CommunityRule;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityCommentMessageListBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A post and its comments, then one comment and its replies, as the user taps through them.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * The rule supplies the backend and the login state that every test here relies on.
     */
    @Rule
    public CommunityRule rule = new CommunityRule();

    /**
     * Opens the post screen with the extras it reads. setup() runs it through resume so its views
     * exist. Type "2" is the same type the final like check passes to getMessageDetail.
     */
    private static Activity openPost(String id) {
        return Robolectric.buildActivity(CommunityMessageDetailActivity.class, new Intent()
                .putExtra("community_message_id", id).putExtra("community_message_title", "今天吃鸡了")
                .putExtra("community_message_type", "2")).setup().get();
    }

    @Test
    public void aPostIsLikedOrDislikedOnceAndTheOtherVoteIsTakenBack() {
        // The votes below are cast as user 201, and the backend check at the end queries with that
        // user's token.
        login("201");
        Activity post = openPost("3");
        await("the post", () -> text(post.getWindow().getDecorView(), R.id.tv_message_title).equals("今天吃鸡了"));
        post.findViewById(R.id.ll_like_layout).performClick();
        // Votes go through the api off the main thread, so the count is awaited rather than
        // asserted at once.
        await("the like", () -> text(post.getWindow().getDecorView(), R.id.tv_like_num).equals("1"));
        post.findViewById(R.id.ll_like_layout).performClick();
        // A second like is refused with a toast and leaves the count at 1.
        await("the refusal", () -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(post.getWindow().getDecorView(), R.id.tv_like_num));
        post.findViewById(R.id.ll_dislike_layout).performClick();
        // A dislike takes the earlier like back: dislikes become 1 and likes drop to 0, both on
        // screen and in the backend.
        await("the dislike", () -> text(post.getWindow().getDecorView(), R.id.tv_dislike_num).equals("1"));
        assertEquals("0", text(post.getWindow().getDecorView(), R.id.tv_like_num));
        assertEquals("0", api().getMessageDetail("3", "community-token-201", "2").blockingFirst().data.getLikes());
    }

    @Test
    public void commentsArePagedAddedLikedDeletedAndOpenTheirDetail() {
        login("202");
        // User 202 writes five comments so the list opens with exactly five rows. User 201's own
        // comment then becomes the sixth.
        for (int i = 0; i < 5; i++) {
            api().addComment("3", "201", "", "", "", "", "community-token-202", "楼" + i).blockingFirst();
        }
        login("201");
        Activity post = openPost("3");
        View root = post.getWindow().getDecorView();
        RecyclerView comments = post.findViewById(R.id.mMessageRecyclerView);
        await("the first page", () -> size(comments) == 5);
        EditText input = post.findViewById(R.id.et_content);
        // Sending empty input only shows the content_empty toast, and nothing is sent, so it is
        // asserted without waiting.
        post.findViewById(R.id.tv_send).performClick();
        assertEquals(post.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        input.setText("我的评论");
        post.findViewById(R.id.tv_send).performClick();
        // Sending updates only the count header. The new row appears after the pull-up loads the
        // next page, as the last row, index 5.
        await("the new comment", () -> text(root, R.id.tv_comments).equals("评论 6"));

        pullUp(post.findViewById(R.id.mSmartRefreshLayout));
        await("the next page", () -> size(comments) == 6);
        assertEquals("我的评论", text(row(comments, 5), R.id.tv_content));

        // Row 0 belongs to user 202, so user 201 can like it but has no delete button there. Row 5
        // is 201's own and can be deleted.
        row(comments, 0).findViewById(R.id.ll_like_layout).performClick();
        await("the comment's like", () -> text(row(comments, 0), R.id.tv_likes_num).equals("1"));
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.tv_delete).getVisibility());
        row(comments, 5).findViewById(R.id.tv_delete).performClick();
        await("the deletion", () -> size(comments) == 5);
        // Page 1 of size 10 holds every remaining comment, so the total is exactly 5.
        assertEquals(5, api().getCommentList("3", "", 1, 10).blockingFirst().data.getTotal());

        // Row 1 holds "楼1", so rows run oldest first. The tap starts the item detail with that
        // row's content.
        row(comments, 1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommunityMessageItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("楼1", detail.getExtras().getString("community_message_item_content"));
    }

    @Test
    public void aCommentShowsItsRepliesAndIsRepliedToLikedAndDeleted() {
        login("202");
        // The floor and its one reply are made as user 202 through the api before user 201 opens
        // the detail.
        CommunityCommentMessageListBean.ListBean floor =
                api().addComment("3", "201", "", "", "", "", "community-token-202", "楼主").blockingFirst().data;
        api().replyComment("3", "201", floor.getId(), "202", floor.getId(), "202", "community-token-202", "沙发").blockingFirst();
        login("201");
        // The screen is opened directly with the extras the post screen would pass. The username
        // extra is the name the reply prefix shows.
        Activity detail = Robolectric.buildActivity(CommunityMessageItemDetailActivity.class, new Intent()
                .putExtra("community_message_id", "3").putExtra("community_message_item_id", floor.getId())
                .putExtra("community_message_item_from_user_id", "202").putExtra("community_message_item_username", "阿花")
                .putExtra("community_message_item_content", "楼主")).setup().get();
        RecyclerView replies = detail.findViewById(R.id.mMessageRecyclerView);
        await("the replies", () -> size(replies) == 1);
        assertEquals("沙发", text(row(replies, 0), R.id.tv_content));

        // Tapping reply 0 before sending makes the new text a reply, and the sent row carries the
        // "回复 阿花: " prefix.
        row(replies, 0).performClick();
        ((EditText) detail.findViewById(R.id.et_content)).setText("谢谢");
        detail.findViewById(R.id.tv_send).performClick();
        await("the reply", () -> size(replies) == 2);
        assertEquals("回复 阿花: 谢谢", text(row(replies, 1), R.id.tv_content));

        // This like button belongs to the activity, not a row, so it likes the floor itself. The
        // backend records it as the floor host's is_zan.
        detail.findViewById(R.id.ll_like_layout).performClick();
        await("the floor's like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", api().getCommentReplyList(floor.getId(), "community-token-201", 1, 5)
                .blockingFirst().data.getFloorHost().getIs_zan());
        row(replies, 0).findViewById(R.id.ll_dislike_layout).performClick();
        await("the reply's dislike", () -> "已踩".equals(ShadowToast.getTextOfLatestToast()));

        // Row 1 is 201's own reply and can be deleted. The backend then lists one reply.
        row(replies, 1).findViewById(R.id.tv_delete).performClick();
        await("the deletion", () -> size(replies) == 1);
        assertEquals(1, api().getCommentReplyList(floor.getId(), "", 1, 5).blockingFirst().data.getList().size());
    }
}
