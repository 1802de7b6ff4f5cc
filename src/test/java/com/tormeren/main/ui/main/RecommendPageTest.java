package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.host;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.scrollToEnd;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tormeren.backend.Backend;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;
import com.tormeren.main.adapter.GameItemAdapter;
import com.tormeren.main.ui.game_detail.GameDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Header rows carry type 2. Only their category names are collected, and game rows are
     * skipped.
     */
    private static List<String> headers(GameItemAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (GameBean row : adapter.getData()) {
            if (row.type == 2) {
                names.add(row.catName);
            }
        }
        return names;
    }

    @Test
    public void bannersAndGamesLoadPageByPageToTheLastAndAGameOpensItsDetail() {
        RecommendFragment page = host(RecommendFragment.newInstance());
        RecyclerView list = page.getView().findViewById(R.id.rv_content);
        GameItemAdapter adapter = (GameItemAdapter) list.getAdapter();
        UltraViewPager banners = page.getView().findViewById(R.id.ultra_view_pager);

        // first page: three categories, each header followed by its games
        waitUntil(() -> headers(adapter).size() == 3 && banners.getAdapter().getCount() == 2);
        assertEquals("动作", adapter.getData().get(0).catName);
        assertEquals(3 + 17 + 2 + 1, adapter.getData().size());

        // the second page is the last one: its category is shown too
        scrollToEnd(list);
        waitUntil(() -> headers(adapter).size() == 4);
        assertEquals("体育", headers(adapter).get(3));
        // Scrolling again past the last page asks for nothing more, so the header count stays at
        // 4.
        scrollToEnd(list);
        assertEquals(4, headers(adapter).size());

        // a game row opens the game's detail
        row(list, 1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("game_id"));
    }
}
