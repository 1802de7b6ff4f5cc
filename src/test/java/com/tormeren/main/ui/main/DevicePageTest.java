package com.tormeren.main.ui.main;

import static com.tormeren.main.MainTestRig.forgetDevice;
import static com.tormeren.main.MainTestRig.freshGames;
import static com.tormeren.main.MainTestRig.host;
import static com.tormeren.main.MainTestRig.install;
import static com.tormeren.main.MainTestRig.pause;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_local.GameSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.objectbox.Box;
import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * No backend runs here: the page works from the local store and from the events this test posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    @Test
    public void cardsFollowTheDeviceAndInstalledGamesLaunchAddAndDelete() throws Exception {
        // The store is cleared, and then both packages are installed. Only action1 gets a game
        // record, so newgame stays unconfigured and can show up in the picker.
        freshGames();
        install("com.example.action1");
        install("com.example.newgame");
        GameBean game = new GameBean();
        game.packageName = "com.example.action1";
        game.installed = true;
        Box<GameBean> games = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
        games.put(game);

        // a new process has the device state listening; an earlier test's onTerminate let it go
        if (!HermesEventBus.getDefault().isRegistered(DeviceStateManager.getInstance())) {
            HermesEventBus.getDefault().register(DeviceStateManager.getInstance());
        }
        DeviceManagerFragment page = host(DeviceManagerFragment.newInstance());
        View state = page.getView().findViewById(R.id.dmv_device_connect_state);
        View mapping = page.getView().findViewById(R.id.dmv_mapping_state);
        // Posted sticky, so the page gets the state even if it subscribes after the post. In
        // driver mode without a driver connection, the mapping card is shown.
        HermesEventBus.getDefault().postSticky(new BluetoothConnectStateEvent(true, "Pad One", "00:11", "1.0", false,
                BluetoothConnectStateEvent.CONNECT_DRIVER_MODE, false));
        waitUntil(() -> "Pad One".contentEquals(((TextView) state.findViewById(R.id.tv_state)).getText()));
        assertEquals(View.VISIBLE, mapping.getVisibility());
        DriverConnectEvent driver = new DriverConnectEvent();
        driver.connectByDriver = true;
        driver.driverVersion = 300;
        // A driver connection event with a version hides the mapping card.
        HermesEventBus.getDefault().postSticky(driver);
        waitUntil(() -> mapping.getVisibility() == View.GONE);

        // the installed, configured game and the add entry
        RecyclerView list = page.getView().findViewById(R.id.rv_game);
        // Two rows: the one installed, configured game, followed by the add entry.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.tv_open).performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opening a game starts an activity in the game's own package.
        assertEquals("com.example.action1", launched.getComponent().getPackageName());

        // the picker offers only the games not configured yet
        row(list, 1).findViewById(R.id.ll_add).performClick();
        settle();
        GameSelectDialog picker = (GameSelectDialog) page.getFragmentManager().findFragmentByTag(GameSelectDialog.class.getSimpleName());
        RecyclerView offered = picker.getDialog().findViewById(R.id.rv_content);
        waitUntil(() -> offered.getAdapter().getItemCount() > 0);
        for (int i = 0; i < offered.getAdapter().getItemCount(); i++) {
            assertTrue(!"com.example.action1".equals(((com.tormeren.data.bean.LocalGameBean) ((com.tormeren.main.ui.main.adapter.LocalGameSquareAdapter) offered.getAdapter()).getItem(i)).packageName));
        }

        // a long press deletes the game's config; with no backend channel its record goes too
        row(list, 0).performLongClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> DBManager.getInstance().getInstalledGameBean("com.example.action1") == null);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The pause lets the delete's remaining work finish before the device is forgotten.
        pause(600);
        forgetDevice();
    }
}
