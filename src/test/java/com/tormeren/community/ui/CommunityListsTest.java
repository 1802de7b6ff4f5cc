package com.tormeren.community.ui;

import static com.tormeren.community.CommunityRule.api;
import static com.tormeren.community.CommunityRule.await;
import static com.tormeren.community.CommunityRule.login;
import static com.tormeren.community.CommunityRule.pullUp;
import static com.tormeren.community.CommunityRule.row;
import static com.tormeren.community.CommunityRule.size;
import static com.tormeren.community.CommunityRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tormeren.community.CommunityRule;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleList;
import com.zhihu.matisse.Matisse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The screens reached by route: add a post, guides, recommended strategies, my comments, my likes
 * and the video picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityListsTest {

    @Rule
    public CommunityRule rule = new CommunityRule();

    /** Navigates a route as the app does and opens the screen it starts. */
    private static Activity open(String path, String... extras) {
        // Extras are read as key, value pairs of strings. An odd count throws on the last key.
        android.os.Bundle bundle = new android.os.Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        ARouter.getInstance().build(path).with(bundle).navigation();
        // The started intent is read from the application's shadow, so the route must start its
        // screen from the application context.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records a started activity but does not create it, so it is built and set up
        // here.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class name that does not load fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives the class, a space, then the message id or web_url, with missing keys as "". For
        // example "…CommunityMessageDetailActivity 1". The intent must carry extras.
        return intent.getComponent().getClassName() + " " + intent.getExtras().getString("community_message_id", "")
                + intent.getExtras().getString("web_url", "");
    }

    @Test
    public void aPostOfAtMostThirtyCharactersWithAPictureAppearsInTheList() throws IOException {
        login("201");
        // Granted ahead so the picker opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity add = open("/community/add_message");
        ((EditText) add.findViewById(R.id.et_content)).setText("决赛圈");
        ((EditText) add.findViewById(R.id.et_title)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        add.findViewById(R.id.tv_upload).performClick();
        assertEquals(add.getString(R.string.add_message_title_length), ShadowToast.getTextOfLatestToast());

        GridView grid = add.findViewById(R.id.gv_add_picture);
        // Position 0 is the add tile; tapping it starts the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
        // The picker's start is awaited rather than assumed to follow the click at once.
        await("the picker", () -> shadowOf(add).peekNextStartedActivityForResult() != null);
        File picture = new File(add.getCacheDir(), "win.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // 2 is the picked picture plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) add.findViewById(R.id.et_title)).setText("吃鸡了");
        add.findViewById(R.id.tv_upload).performClick();
        // The screen finishing is the sign the post went through.
        await("the post", add::isFinishing);
        // The new post is expected second on the first page.
        ArticleList.ArticleBean post = api().getArticles(1, 10).blockingFirst().data.getList().get(1);
        assertEquals("吃鸡了", post.getTitle());
        assertTrue(post.getImage().get(0).getUrl().endsWith("win.jpg"));
    }

    @Test
    public void guidesAndRecommendedStrategiesListWhatTheServerHoldsAndOpenIt() {
        Activity guides = open("/community/message_detail", "strategy_id", "1", "title", "攻略");
        RecyclerView list = guides.findViewById(R.id.mRecyclerView);
        await("the guides", () -> size(list) == 1);
        assertEquals("手柄入门指南", text(row(list, 0), R.id.tv_title));
        row(list, 0).performClick();
        // " 1" is the message id of the guide.
        assertEquals(CommunityMessageDetailActivity.class.getName() + " 1", nextStarted());

        Activity recommend = Robolectric.buildActivity(CommunityMainGameRecommendActivity.class).setup().get();
        RecyclerView strategies = recommend.findViewById(R.id.mRecyclerView);
        UltraViewPager banners = recommend.findViewById(R.id.ultra_view_pager);
        await("the strategies and banners", () -> size(strategies) == 1 && banners.getAdapter() != null
                && banners.getAdapter().getCount() > 0);
        row(strategies, 0).performClick();
        // Strategies open by web_url, here ending in id 901.
        assertTrue(nextStarted().endsWith("read.php?hideTop=1&id=901"));
    }

    @Test
    public void myCommentsArePagedAndMyLikesListTheLikedArticles() {
        login("201");
        // With pages of 15, the first page holds 15, newest first, so row 0 is 评论15. 17 after the
        // next page means the backend holds one more comment for this user.
        for (int i = 0; i < 16; i++) {
            api().addComment("1", "201", "", "", "", "", "community-token-201", "评论" + i).blockingFirst();
        }
        api().likeMessage("3", "community-token-201", "201").blockingFirst();
        Activity mine = open("/community/message");
        RecyclerView comments = mine.findViewById(R.id.mRecyclerView);
        await("the first page", () -> size(comments) == 15);
        assertEquals("评论15", text(row(comments, 0), R.id.tv_content));
        // This screen loads more on a pull-up, not on scrolling alone.
        pullUp(mine.findViewById(R.id.mSmartRefreshLayout));
        await("the next page", () -> size(comments) == 17);

        Activity likes = open("/community/zan_message");
        RecyclerView liked = likes.findViewById(R.id.mRecyclerView);
        await("the likes", () -> size(liked) == 1);
        assertEquals("今天吃鸡了", text(row(liked, 0), R.id.tv_title));
        row(liked, 0).performClick();
        assertEquals(CommunityMessageDetailActivity.class.getName() + " 3", nextStarted());
    }

    @Test
    public void homePicksAVideoThroughTheBoxingPicker() {
        Activity home = open("/community/home");
        home.findViewById(R.id.video_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The result is delivered under this request code, so 1024 must match what the screen
        // handles.
        assertEquals(1024, picker.requestCode);
        ArrayList<BaseMedia> picked = new ArrayList<>();
        picked.add(new VideoMedia("1", "/sdcard/clip.mp4", "clip", 3000));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
        assertNotNull(((ImageView) home.findViewById(R.id.iv_image)).getDrawable());
    }
}
