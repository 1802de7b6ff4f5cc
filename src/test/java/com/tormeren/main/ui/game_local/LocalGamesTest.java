package com.tormeren.main.ui.game_local;

import static com.tormeren.main.MainTestRig.forgetDevice;
import static com.tormeren.main.MainTestRig.freshGames;
import static com.tormeren.main.MainTestRig.install;
import static com.tormeren.main.MainTestRig.row;
import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_setting.GameSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xiaofei.library.hermeseventbus.HermesEventBus;

@RunWith(RobolectricTestRunner.class)
public class LocalGamesTest {

    @Test
    public void myGamesListLaunchAndDelete() {
        freshGames();
        // The launcher entry lets the open button below resolve to this package.
        install("com.example.local");
        GameBean game = new GameBean();
        game.packageName = "com.example.local";
        game.installed = true;
        DBManager.getInstance().getBoxStore().boxFor(GameBean.class).put(game);
        // Guarded so a second run in the same process doesn't register it again.
        if (!HermesEventBus.getDefault().isRegistered(DeviceStateManager.getInstance())) {
            HermesEventBus.getDefault().register(DeviceStateManager.getInstance());
        }
        // The events are sticky, so the activities built later still see a driver-mode connection.
        // forgetDevice removes them at the end.
        HermesEventBus.getDefault().postSticky(new BluetoothConnectStateEvent(true, "Pad One", "00:11", "1.0", false,
                BluetoothConnectStateEvent.CONNECT_DRIVER_MODE, false));
        DriverConnectEvent driver = new DriverConnectEvent();
        driver.connectByDriver = true;
        driver.driverVersion = 300;
        HermesEventBus.getDefault().postSticky(driver);

        // reached from the device page's settings
        GameSettingActivity settings = Robolectric.buildActivity(GameSettingActivity.class).setup().get();
        settings.findViewById(R.id.ov_my_game).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        GameLocalActivity local = Robolectric.buildActivity(GameLocalActivity.class, open).setup().get();
        RecyclerView list = local.findViewById(R.id.rv_content);
        // Expects two rows with one stored game.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        row(list, 0).findViewById(R.id.tv_open).performClick();
        assertEquals("com.example.local",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // A long press asks for confirmation first, and the confirm takes the row away.
        row(list, 0).performLongClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        forgetDevice();
    }
}
