package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.host;
import static com.tormeren.main.MainTestRig.pause;
import static com.tormeren.main.MainTestRig.pullUp;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tormeren.backend.Backend;
import com.tormeren.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyPageTest {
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
    public void bannersAndThePagedStrategyListEndAtAShortPage() {
        RecommendGameFragment page = host(RecommendGameFragment.newInstance());
        RecyclerView list = page.getView().findViewById(R.id.mRecyclerView);
        UltraViewPager banners = page.getView().findViewById(R.id.ultra_view_pager);
        View refresh = page.getView().findViewById(R.id.mSmartRefreshLayout);

        // First page: five posts and three banners.
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && banners.getAdapter().getCount() == 3);
        // The pauses give each load time to finish before the next pull-up.
        pause(1000);
        pullUp(refresh);
        // the second page is short: its two posts come, with the end footer, and no more is asked
        waitUntil(() -> list.getAdapter().getItemCount() == 7 + 1);
        pause(1000);
        pullUp(refresh);
        pause(500);
        // With the end footer shown, a further pull-up adds nothing: still seven posts plus the
        // footer.
        assertEquals(7 + 1, list.getAdapter().getItemCount());
    }
}
