package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.host;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.scrollToEnd;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.tormeren.backend.Backend;
import com.tormeren.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts its own backend and stops it afterwards, so served data and routes never carry
 * over from another test.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void tabsFromTheCategoriesPagedGamesAndThePickerSwitches() {
        GameCategoryFragment page = host(GameCategoryFragment.newInstance(null));
        ViewPager pager = page.getView().findViewById(R.id.vp_game_category);
        // the categories come from the server through the local store, and draw the tabs
        waitUntil(() -> pager.getAdapter().getCount() == 4);
        assertEquals("射击", pager.getAdapter().getPageTitle(1));

        GameCatDetailFragment first = (GameCatDetailFragment) page.getChildFragmentManager().getFragments().get(0);
        RecyclerView games = first.getView().findViewById(R.id.rv_content);
        // The first child fragment is the first tab's page. Its first load holds 15 games, and
        // scrolling to the end asks for the next page, which brings the total to 17.
        waitUntil(() -> ((com.tormeren.main.adapter.GameItemAdapter) games.getAdapter()).getData().size() == 15);
        scrollToEnd(games);
        waitUntil(() -> ((com.tormeren.main.adapter.GameItemAdapter) games.getAdapter()).getData().size() == 17);

        page.getView().findViewById(R.id.ll_select).performClick();
        settle();
        // The category picker is a popup window, not a dialog, so it is found through the
        // application shadow's latest popup.
        PopupWindow picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView categories = picker.getContentView().findViewById(R.id.rv_content);
        row(categories, 2).performClick();
        settle();
        // Picking row 2 in the picker selects the pager tab at the same index.
        assertEquals(2, pager.getCurrentItem());
    }
}
