package com.tormeren.float_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.motionelf.FloatingWindow;
import com.tormeren.api.ConfigManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.devices.DriverStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Outside T mode: the driver daemon (its stand-in) reports the game in front and the keys. */
@RunWith(RobolectricTestRunner.class)
public class DriverModeTest extends FloatTestBase {
    static final String GAME = "com.test.game";
    private DriverStandIn driver;

    /**
     * Saves config for GAME, starts the game through the service, opens a driver and reports a
     * driver-mode connection. Returns once the service has sent the config on.
     */
    private void startGameThroughTheDriver(CFGEntity config) throws Exception {
        GameBean game = new GameBean();
        game.packageName = GAME;
        game.installed = true;
        // The game must be stored as installed.
        DBManager.getInstance().getBoxStore().boxFor(GameBean.class).put(game);
        CFGEntityList list = new CFGEntityList();
        list.gamepadList.add(config);
        offMain(() -> { ConfigManager.saveLocalConfig(list, GAME); return null; });
        // the app launches the game (AppLauncher), then the driver reports it in front
        deliver(new Intent(app, FloatingWindow.class).setAction("remote_action_start_game").putExtra("package_name", GAME));
        driver = new DriverStandIn(300, GAME);
        // The service finds the driver's port through this property, so it is set before the
        // connection is reported.
        System.setProperty("motionelf.driver.port", String.valueOf(driver.port()));

        deliver(new Intent(app, FloatingWindow.class).setAction("remote_action_device_state_by_bluetooth")
                .putExtra("device_state", new BluetoothConnectStateEvent(true, "apex", "00:11:22:33:44:55", "1.0", false,
                        BluetoothConnectStateEvent.CONNECT_DRIVER_MODE, true)));
        await(() -> lastSent("remote_action_config") != null);
    }

    @After
    public void stopDriver() throws Exception {
        if (driver != null) driver.close();
    }

    /**
     * Returns the select menu's visibility after the driver sends this key. The menu must be shut
     * beforehand.
     */
    private int menuAfterKey(CFGEntity config, int key) throws Exception {
        startGameThroughTheDriver(config);
        View menu = window(R.id.rl_select_menu).findViewById(R.id.rl_select_menu);
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        driver.sendKey(key, false);
        // Gives the key time to arrive from the driver before polling.
        Thread.sleep(200);
        await(() -> lastSent("remote_action_driver_key_event") != null);
        return menu.getVisibility();
    }

    @Test
    public void aSelectKeyTheConfigLeavesFreeOpensTheMenu() throws Exception {
        CFGEntity config = new CFGEntity();
        config.keyList.add(MappingIconTest.key(4, "A", 0.25f, 0.5f));
        assertEquals(View.VISIBLE, menuAfterKey(config, 6));
    }

    @Test
    public void aSelectKeyTheConfigMapsLeavesTheMenuShut() throws Exception {
        CFGEntity config = new CFGEntity();
        config.keyList.add(MappingIconTest.key(6, "SELECT", 0.25f, 0.5f));
        assertNotEquals(View.VISIBLE, menuAfterKey(config, 6));
    }

    @Test
    public void theAirMouseSettingsComeBackInTheConfig() throws Exception {
        CFGEntity config = new CFGEntity();
        config.keyList.add(MappingIconTest.key(4, "A", 0.25f, 0.5f));
        startGameThroughTheDriver(config);
        // Marks the setting guide as finished so the adjust screen opens without it.
        app.getSharedPreferences("sp_main", Context.MODE_PRIVATE).edit().putInt("is_finish_settingconfig_guide", 1).commit();
        floatAction("float_window_action_show_adjust_config");
        await(() -> window(111) != null && window(111).findViewById(106) != null);
        ViewGroup root = (ViewGroup) window(111);
        root.findViewById(106).performClick();
        pump();
        ViewGroup mouse = (ViewGroup) window(R.id.seekbar);
        ((SeekBar) mouse.findViewById(R.id.seekbar)).setProgress(40);
        mouse.findViewById(R.id.tv_ok).performClick();
        pump();

        root.findViewById(111).performClick();
        await(() -> lastSent("remote_action_refresh_game_config") != null);
        CFGEntityList[] list = new CFGEntityList[1];
        // The config is reloaded from its file off the main thread, so the value asserted is what
        // was written.
        offMain(() -> list[0] = ConfigManager.loadLocalConfig(GAME));
        assertEquals(41, list[0].gamepadList.get(0).flyMouseSetting.senty);
    }
}
