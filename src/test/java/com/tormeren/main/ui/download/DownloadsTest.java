package com.tormeren.main.ui.download;

import static com.tormeren.main.MainTestRig.freshGames;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import io.objectbox.Box;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The package name is derived from the title, e.g. "done" becomes com.example.done. A progress
     * of 100 separates downloaded from downloading, and updateAble puts a game on the update tab.
     */
    private static GameBean game(String title, float progress, boolean updateAble) {
        GameBean game = new GameBean();
        game.title = title;
        game.packageName = "com.example." + title;
        game.progress = progress;
        game.updateAble = updateAble;
        return game;
    }

    private static RecyclerView list(DownloadStatusActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.vp_download);
        // Selecting the page and settling creates its tab fragment. The lookup assumes child
        // fragments sit in page order.
        pager.setCurrentItem(page);
        settle();
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(page);
        return tab.getView().findViewById(R.id.rv_content);
    }

    @Test
    public void downloadingDownloadedAndUpdateListsWithCancelAndDelete() {
        freshGames();
        Box<GameBean> games = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
        games.put(game("loading", 40, false), game("done", 100, false), game("old", 40, true));
        DownloadStatusActivity activity = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();

        RecyclerView downloading = list(activity, 0);
        // Expects "loading" and "old", both at 40, so it must wait until both are in the list.
        waitUntil(() -> downloading.getAdapter().getItemCount() == 2);
        // cancelling a download asks first, then takes the row away
        row(downloading, 0).findViewById(R.id.tv_operate).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals(1, downloading.getAdapter().getItemCount());

        RecyclerView downloaded = list(activity, 1);
        // Only "done" has reached 100.
        waitUntil(() -> downloaded.getAdapter().getItemCount() == 1);
        row(downloaded, 0).findViewById(R.id.tv_operate).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().performClick();
        // the game is not installed, so its record goes with the file
        waitUntil(() -> games.count() == 2);

        RecyclerView updates = list(activity, 2);
        // "old" is still updateAble after the cancel and delete above.
        waitUntil(() -> updates.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theAutoDeleteSettingIsKept() {
        DownloadSettingActivity activity = Robolectric.buildActivity(DownloadSettingActivity.class).setup().get();
        SwitchCompat autoDelete = activity.findViewById(R.id.switchWidget);
        // On by default. The read below also defaults to true, so only a stored false passes.
        assertTrue(autoDelete.isChecked());
        autoDelete.performClick();
        assertFalse(SPUtils.getInstance("sp_main").getBoolean("sp_main_auto_delete_apk", true));
    }
}
