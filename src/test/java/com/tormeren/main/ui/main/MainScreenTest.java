/*
 * Checks MainActivity against a running Backend. The pager has five pages, the bottom tabs switch
 * the page, toolbar title and menu items, and the menu items start their screens. Two back presses
 * post one ExitAppEvent. This test catches that event by registering on HermesEventBus in the
 * application's place and counts it in exits.
 */
package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.pause;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.tormeren.backend.Backend;
import com.tormeren.data.event.ExitAppEvent;
import com.tormeren.main.R;
import com.tormeren.main.ui.download.DownloadStatusActivity;
import com.tormeren.main.ui.game_setting.GameSettingActivity;
import com.tormeren.main.ui.search.SearchActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xiaofei.library.hermeseventbus.HermesEventBus;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Backend backend;
    /**
     * Counts ExitAppEvent deliveries to this test; only the back-press section registers for them.
     */
    private int exits;

    @Subscribe
    public void onEvent(ExitAppEvent event) {
        exits++;
    }

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Takes the next started activity from the shadow queue, so each call matches the action just
     * before it.
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fivePagesTheirMenuAndBackTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        TextView title = activity.findViewById(R.id.tv_title_toolbar);
        assertEquals(5, pager.getAdapter().getCount());

        // Tabs are numbered from one and pages from zero, so the second tab selects page 1.
        activity.findViewById(R.id.rb_page_2).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("游戏", title.getText().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        menu.performIdentifierAction(R.id.menu_search, 0);
        assertEquals(SearchActivity.class.getName(), started(activity));
        menu.performIdentifierAction(R.id.menu_download, 0);
        assertEquals(DownloadStatusActivity.class.getName(), started(activity));

        // The device tab selects the last page, 4, which hides search and shows the question item.
        activity.findViewById(R.id.ll_device_manager).performClick();
        settle();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_device_manager).isSelected());
        assertEquals("设备", title.getText().toString());
        assertFalse(menu.findItem(R.id.menu_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_question).isVisible());
        menu.performIdentifierAction(R.id.menu_setting, 0);
        assertEquals(GameSettingActivity.class.getName(), started(activity));

        // the app's exit ends the process; here the test takes the event in its place
        waitUntil(() -> HermesEventBus.getDefault().isRegistered(RuntimeEnvironment.getApplication()));
        HermesEventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        HermesEventBus.getDefault().register(this);
        // The first back press only shows the toast. The second is followed by a 1200 ms pause
        // before exits is checked to be 1.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        pause(1200);
        assertEquals(1, exits);
        // Unregisters the test so that later tests using the default bus do not count into it.
        HermesEventBus.getDefault().unregister(this);
    }
}
