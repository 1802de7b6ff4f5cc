package com.tormeren.community.ui;

import static com.tormeren.community.CommunityRule.api;
import static com.tormeren.community.CommunityRule.await;
import static com.tormeren.community.CommunityRule.count;
import static com.tormeren.community.CommunityRule.login;
import static com.tormeren.community.CommunityRule.row;
import static com.tormeren.community.CommunityRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.community.CommunityRule;
import com.tormeren.community.R;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.community.ui.detail.ArticleListFragment;
import com.tormeren.community.ui.detail.CommunityGameDetailActivity;
import com.tormeren.community.ui.detail.GameDetailFragment;
import com.tormeren.community.ui.detail.OtherGameDetailFragment;
import com.tormeren.community.ui.main.CommunityFragment;
import com.tormeren.community.ui.send.SendConfigActivity;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityGameCatList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

    @Rule
    public CommunityRule rule = new CommunityRule();

    @Test
    public void feedShowsCategoriesThenArticlesLoadsMoreAndOpensEachKind() {
        // With these eight, the feed reaches 13 items in all. That is the categories entry plus 12
        // articles, so the backend holds 4 of its own.
        for (int i = 0; i < 8; i++) {
            api().addArticleBrief("202", "帖子" + i, "内容", "[]").blockingFirst();
        }
        CommunityRule.Host host = CommunityRule.Host.show(CommunityFragment.newInstance());
        RecyclerView list = host.findViewById(R.id.rv_community);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // 11 is the categories entry at index 0 plus a first page of ten articles.
        await("the first page", () -> adapter.getData().size() == 11);
        assertTrue(adapter.getData().get(0) instanceof CommunityGameCatList);
        assertEquals("手柄入门指南", ((ArticleList.ArticleBean) adapter.getData().get(1)).getTitle());

        // Only laying out the last row is used to ask for the next page; no gesture is made.
        row(list, count(list) - 1);
        // 13 is 1 categories entry + 8 added + 4 already held.
        await("the next page", () -> adapter.getData().size() == 13);

        ShadowActivity shadow = shadowOf(host);
        // Row 0 holds the categories' own nested list.
        RecyclerView cats = row(list, 0).findViewById(R.id.rv_game_cat);
        row(cats, 0).performClick();
        // getNextStartedActivity consumes the intent, so each later call sees only a later start.
        Intent game = shadow.getNextStartedActivity();
        assertEquals(CommunityGameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("和平精英", ((CommunityGameCat) game.getSerializableExtra("game_cat")).title);

        // Found by id, because positions shift with the articles added above. Article 2 opens the
        // config viewer.
        row(list, indexOf(adapter, 2)).performClick();
        assertEquals(ConfigViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        row(list, indexOf(adapter, 3)).performClick();
        Intent post = shadow.getNextStartedActivity();
        assertEquals(CommunityMessageDetailActivity.class.getName(), post.getComponent().getClassName());
        // Both extras are strings: the article id "3" and its type "2".
        assertEquals("3", post.getStringExtra("community_message_id"));
        assertEquals("2", post.getStringExtra("community_message_type"));
    }

    @Test
    public void gameDetailHasATabPerNavEntryFilteredByTagAndSharesAConfigAfterLogin() {
        // Fetched over the api so the intent carries the same kind of object the feed passes as
        // "game_cat".
        CommunityGameCat game = api().getGameCategories().blockingFirst().data.gameCatList.get(0);
        CommunityGameDetailActivity activity = Robolectric.buildActivity(CommunityGameDetailActivity.class,
                new Intent().putExtra("game_cat", game)).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_community_detail);
        // The first game has two nav entries, so two tabs.
        assertEquals(2, pager.getAdapter().getCount());
        // The tab pages live in GameDetailFragment's child manager, which is found by its simple
        // class name as tag.
        FragmentManager pages = activity.getSupportFragmentManager()
                .findFragmentByTag(GameDetailFragment.class.getSimpleName()).getChildFragmentManager();
        List<Fragment> tabs = new ArrayList<>();
        // Only the article list pages are kept, in the manager's order, which the test takes as
        // tab order.
        for (Fragment page : pages.getFragments()) {
            if (page instanceof ArticleListFragment) {
                tabs.add(page);
            }
        }
        RecyclerView configs = tabs.get(0).getView().findViewById(R.id.rv_community);
        await("the config tab", () -> titles(configs).equals("[四指压枪配置]"));

        // Switched without smooth scrolling so the second tab is current at once.
        pager.setCurrentItem(1, false);
        RecyclerView talk = tabs.get(1).getView().findViewById(R.id.rv_community);
        RecyclerView tags = tabs.get(1).getView().findViewById(R.id.rv_tag);
        await("the talk tab", () -> titles(talk).equals("[手柄入门指南, 今天吃鸡了]") && count(tags) == 3);
        // Tag row 0 is 全部; row 2 narrows the talk tab to one article.
        assertEquals("全部", text(row(tags, 0), R.id.tv_tag_name));
        row(tags, 2).performClick();
        await("the tag's articles", () -> titles(talk).equals("[今天吃鸡了]"));

        // Signed out, the button only shows a toast.
        activity.findViewById(R.id.fab_action_config).performClick();
        assertEquals(activity.getString(R.string.please_login_account), ShadowToast.getTextOfLatestToast());
        login("201");
        activity.findViewById(R.id.fab_action_config).performClick();
        ShadowActivity.IntentForResult sync = shadowOf(activity).getNextStartedActivityForResult();
        // The result goes back to the activity under this request code, so 4096 must match what it
        // handles.
        assertEquals(4096, sync.requestCode);
        assertTrue(sync.intent.getBooleanExtra("sync_config_share", false));
        shadowOf(activity).receiveResult(sync.intent, Activity.RESULT_OK, new Intent()
                .putExtra("community_send_config_id", "77").putExtra("community_send_config_name", "我的配置")
                .putExtra("community_send_game_name", "和平精英").putExtra("community_send_game_pad_version", 2));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendConfigActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("77", send.getStringExtra("community_send_config_id"));
        // The strategy id 1 is not among the result extras, and game pad version 2 arrives as pad
        // type 2.
        assertEquals(1, send.getIntExtra("community_send_strategy_id", 0));
        assertEquals(2, send.getIntExtra("community_send_game_pad_type", 0));
    }

    @Test
    public void gameWithoutNavListsItsOwnTagsAndArticles() {
        // The second game has no nav entries and is shown by OtherGameDetailFragment.
        CommunityGameCat game = api().getGameCategories().blockingFirst().data.gameCatList.get(1);
        CommunityGameDetailActivity activity = Robolectric.buildActivity(CommunityGameDetailActivity.class,
                new Intent().putExtra("game_cat", game)).setup().get();
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag(OtherGameDetailFragment.class.getSimpleName()).getView();
        RecyclerView tags = page.findViewById(R.id.rv_tag);
        RecyclerView articles = page.findViewById(R.id.rv_community);
        await("the game's tags and articles", () -> count(tags) == 2 && titles(articles).equals("[新游戏求推荐]"));
        assertEquals("闲聊", text(row(tags, 1), R.id.tv_tag_name));
    }

    private static int indexOf(BaseQuickAdapter adapter, int articleId) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            Object item = adapter.getData().get(i);
            if (item instanceof ArticleList.ArticleBean && ((ArticleList.ArticleBean) item).getId() == articleId) {
                return i;
            }
        }
        // An id the list lacks fails the test here rather than clicking a wrong row.
        throw new AssertionError("no article " + articleId);
    }

    /**
     * For example "[手柄入门指南, 今天吃鸡了]", or "[]" when empty. Every item must be an article, or the
     * cast throws.
     */
    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder("[");
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            titles.append(titles.length() > 1 ? ", " : "").append(((ArticleList.ArticleBean) item).getTitle());
        }
        return titles.append("]").toString();
    }
}
