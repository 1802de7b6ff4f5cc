package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radial game-space menu over a game, and the game guide it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends FloatTestBase {

    /**
     * A connected device plus a task change to the game brings up the menu. Its items are tagged
     * by index.
     */
    private ViewGroup menuItems() {
        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", "com.test.game");
        return window(R.id.rl_button_container).findViewById(R.id.rl_button_container);
    }

    @Test
    public void eachItemDoesItsAction() throws Exception {
        ViewGroup items = menuItems();
        childWithTag(items, 0).performClick();
        pump();
        assertNotNull(window(111));
        window(111).findViewById(112).performClick();
        pump();

        childWithTag(items, 1).performClick();
        pump();
        assertNotNull(window(R.id.download_config));

        childWithTag(items, 2).performClick();
        await(() -> window(R.id.rv_strategy) != null);

        childWithTag(items, 4).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The launch back to the app may name its package directly or only through its component.
        assertEquals(app.getPackageName(), started.getPackage() != null ? started.getPackage() : started.getComponent().getPackageName());
    }

    @Test
    public void theGuideListsTheServersCategoriesAndOpensTheirPages() throws Exception {
        connectDevice("apex");
        floatAction("float_window_action_task_change", "package_name", "com.test.game", "show_game_strategy", true);
        // The backend serves two categories. The list counts only once both have arrived.
        await(() -> window(R.id.rv_strategy) != null
                && ((RecyclerView) window(R.id.rv_strategy).findViewById(R.id.rv_strategy)).getAdapter().getItemCount() == 2);
        Button detail = window(R.id.btn_detail).findViewById(R.id.btn_detail);
        // The detail button is clicked only after its text has loaded.
        await(() -> "查看出装".contentEquals(detail.getText()));
        detail.performClick();
        pump();
        WebView web = window(R.id.agent_web_view).findViewById(R.id.agent_web_view);
        assertEquals("http://www.strategy.example/gear.html", shadowOf(web).getLastLoadedUrl());

        // "don't show again" keeps the guide from opening by itself at the game's next start
        window(R.id.tv_no_more).findViewById(R.id.tv_no_more).performClick();
        floatAction("float_window_action_task_change", "package_name", "com.test.game", "show_game_strategy", true);
        // There is nothing to await for a window that must not appear. About 1.5 s of pumping lets
        // a self-opening guide show if it were going to.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            pump();
        }

        assertNull(window(R.id.rv_strategy));
    }
}
