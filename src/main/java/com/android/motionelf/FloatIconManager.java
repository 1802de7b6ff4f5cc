package com.android.motionelf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.bean.GameStrategyBean;
import com.tormeren.data.bean.GameStrategyRequest;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.FlyMouseEvent;
import com.tormeren.data.event.RemoveBoundFailedEvent;
import com.tormeren.float_window.ApiService;
import com.tormeren.float_window.StrategyBaseResponse;
import com.tormeren.float_window.StrategyCallback;
import com.tormeren.float_window.floatview.AgentWebFloatView;
import com.tormeren.float_window.floatview.ConfigImportFloatView;
import com.tormeren.float_window.floatview.ConnectStateView;
import com.tormeren.float_window.floatview.CursorView;
import com.tormeren.float_window.floatview.DevCheckView;
import com.tormeren.float_window.floatview.FloatSelectMenu;
import com.tormeren.float_window.floatview.FloatingSettingView;
import com.tormeren.float_window.floatview.GameStrategyView;
import com.tormeren.float_window.floatview.MappingIconView;
import com.tormeren.float_window.floatview.TutorialCheckView;
import com.tormeren.net.ApiClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * The one place that owns the float windows over a game. FloatingWindow hands it the float-window
 * actions and keeps it up to date with the device, the config and the screen; it keeps that state
 * and creates, shows, hides and closes the float views with it.
 */
public class FloatIconManager {
    private final Context context;

    String gamePackageName = "";
    String lastAction = "";
    boolean showGameStrategy;
    boolean hidden;
    boolean iconsShown;
    boolean landscape;
    boolean otherAppForeground;
    boolean tMode;
    int deviceMode;
    int lastDriverKey = -1;
    CFGEntity config;
    boolean containsSelect;
    boolean containsThumbL;
    boolean containsF1;
    boolean containsF2;
    BluetoothConnectStateEvent bluetoothState;
    FloatWindowSizeBean floatWindowSize;

    MappingIconView mappingIconView;
    FloatSelectMenu selectMenu;
    FloatingSettingView settingView;
    ConfigImportFloatView importView;
    GameStrategyView strategyView;
    AgentWebFloatView webView;
    ConnectStateView connectStateView;
    CursorView cursorView;
    DevCheckView devCheckView;
    TutorialCheckView tutorialCheckView;

    public FloatIconManager(Context context) {
        this.context = context;
        // Registers the @Subscribe methods below with HermesEventBus for the life of this
        // instance.
        HermesEventBus.getDefault().register(this);
    }

    /**
     * The action of the intent is already the float-window action (FloatingWindow unwraps
     * "remote_action_float_window" before calling).
     */
    public void handleIntent(Intent intent) {
        // A switch on a null String throws NullPointerException, so a missing action becomes ""
        // and falls to default.
        lastAction = intent.getAction() == null ? "" : intent.getAction();
        LogHelper.logWithoutTag("FloatIconManager action:" + lastAction);
        switch (lastAction) {
            case "float_window_action_task_change":
                String packageName = intent.getStringExtra("package_name");
                // A missing package is kept as "". The package is the suffix of the per-game SP
                // keys and the key the views are built for.
                gamePackageName = packageName == null ? "" : packageName;
                showGameStrategy = intent.getBooleanExtra("show_game_strategy", false);
                // Set before the views are shown, so reshowFloatWindows and the driver keys treat
                // the icons as up.
                iconsShown = true;
                showGameWindows();
                if (showGameStrategy) {
                    // Only asked for by the intent. The server's show flag and the player's
                    // per-game flag still decide.
                    requestGameStrategy(false);
                }
                break;
            case "float_window_action_show_add_game_adjust_config":
                // The package comes in an extra named like the action itself. It is set before
                // openSettingView so the editor opens for that game.
                gamePackageName = intent.getStringExtra("float_window_action_show_add_game_adjust_config");
                openSettingView();
                break;
            case "float_window_action_show_adjust_config":
                openSettingView();
                break;
            case "float_window_action_show_import_config":
            case "float_window_action_config_import":
                // The previous import view is dismissed first, so only one is on screen.
                if (importView != null) importView.dismiss();
                importView = new ConfigImportFloatView(context, gamePackageName, deviceMode);
                break;
            case "float_window_action_show_game_strategy":
                requestGameStrategy(true);
                break;
            case "float_window_action_hide_float_mapping_icon":
                // The menu has already turned the per-game flag over; the icons follow it.
                if (mappingIconView != null) {
                    // Key HIDE_CONFIG_PREFIX + package. It defaults to false, so a game that never
                    // set it shows its icons.
                    if (SPUtils.getInstance("sp_float").getBoolean(DataConstant.HIDE_CONFIG_PREFIX + gamePackageName, false)) {
                        mappingIconView.setInvisible();
                    } else {
                        mappingIconView.show();
                    }
                }
                break;
            case "float_window_action_show_web_view":
                // Any open web view is removed before the new one replaces it.
                if (webView != null) webView.remove();
                webView = new AgentWebFloatView(context, intent.getStringExtra("float_show_web_view_url"),
                        intent.getBooleanExtra("float_show_web_view_half", false), gamePackageName, deviceMode);
                webView.show();
                break;
            case "float_window_action_device_connected":
            case "float_window_action_device_disconnected":
                BluetoothDevice device = intent.getParcelableExtra("bluetooth_device");
                if (connectStateView != null) connectStateView.remove();
                connectStateView = new ConnectStateView(context);
                // A null device shows an empty name. Which of the two actions arrived gives
                // connected or disconnected.
                connectStateView.updateState(device == null ? "" : device.getName(), "float_window_action_device_connected".equals(lastAction));
                connectStateView.show();
                break;
            case "float_window_action_dev_check_page_show":
                // Built once and reused by every show, until the dismiss action drops it.
                if (devCheckView == null) devCheckView = new DevCheckView(context);
                devCheckView.show();
                break;
            case "float_window_action_dev_check_page_dismiss":
                if (devCheckView != null) devCheckView.remove();
                devCheckView = null;
                break;
            case "float_window_action_float_window":
                if (tutorialCheckView != null) tutorialCheckView.remove();
                tutorialCheckView = new TutorialCheckView(context);
                tutorialCheckView.show();
                break;
            case "remote_action_driver_version_by_driver":
                // The driver went away: outside T mode nothing maps the keys any more.
                if (!tMode) closeAllFloatWindows();
                break;
            default:
                break;
        }
    }

    /** The key icons and the radial menu of the game in front, with the device as it is now. */
    private void showGameWindows() {
        // Built once. A later game only re-points it at the new package, device name and mode.
        if (mappingIconView == null) {
            mappingIconView = new MappingIconView(context, gamePackageName, deviceName(), deviceMode);
        } else {
            mappingIconView.setConfigKey(gamePackageName);
            mappingIconView.setDeviceName(deviceName());
            mappingIconView.setConfigIndex(deviceMode);
        }
        if (selectMenu == null) {
            selectMenu = new FloatSelectMenu(context);
        }
        selectMenu.setGamePackage(gamePackageName);
        selectMenu.setPeripheralMode(deviceMode);
        mappingIconView.show();
        selectMenu.show();
    }

    /** The key-mapping editor over the game; the icons stay down until the game's config reloads. */
    private void openSettingView() {
        // The old editor is released before the new one replaces the field.
        if (settingView != null) settingView.releaseAll();
        if (mappingIconView != null) mappingIconView.setInvisible();
        if (selectMenu != null) selectMenu.setInvisible();
        // Before any Bluetooth state has arrived, the editor gets a disconnected one.
        BluetoothConnectStateEvent state = bluetoothState != null ? bluetoothState : new BluetoothConnectStateEvent(false);
        settingView = new FloatingSettingView(context, false, gamePackageName, state, deviceMode, deviceName());
    }

    /**
     * Asks the strategy server for the game's guide. From the menu it always opens; at a game's
     * start only when the server marks it shown and the player hasn't turned it off.
     */
    private void requestGameStrategy(final boolean fromMenu) {
        // Captured now so the callback files the guide under the requested game, even if
        // gamePackageName changes before the reply.
        final String strategyId = gamePackageName;
        // The player's switch is checked only for the automatic show. From the menu it is ignored
        // and the request always goes out.
        if (!fromMenu && SPUtils.getInstance("sp_float").getBoolean("sp_float_hide_game_strategy_prefix_" + strategyId, false)) {
            return;
        }
        GameStrategyRequest request = new GameStrategyRequest();
        request.pkgname = gamePackageName;
        ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .getGameStrategyData(new Gson().toJson(request))
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new StrategyCallback<StrategyBaseResponse<GameStrategyBean>>() {
                    @Override
                    public void onSuccess(StrategyBaseResponse<GameStrategyBean> response) {
                        // No data shows nothing. The automatic show also needs show == 1 from the
                        // server.
                        if (response.data == null || (!fromMenu && response.data.show != 1)) {
                            return;
                        }
                        // A guide already on screen is removed before the new one is shown.
                        if (strategyView != null) strategyView.remove();
                        strategyView = new GameStrategyView(context, strategyId, fromMenu, response.data);
                        strategyView.show();
                    }
                });
    }

    private String deviceName() {
        // "" when no state has arrived yet or it carries no name.
        return bluetoothState == null || bluetoothState.name == null ? "" : bluetoothState.name;
    }

    /** Everything over the game goes down for a while (a key-mapping test, a portrait screen). */
    public void hideFloatWindows() {
        // Views are made invisible, not removed, so reshowFloatWindows can bring the same ones
        // back.
        hidden = true;
        if (mappingIconView != null) mappingIconView.setInvisible();
        if (selectMenu != null) selectMenu.setInvisible();
        if (settingView != null) settingView.hideWindow();
    }

    public void reshowFloatWindows() {
        hidden = false;
        // The icons come back only if they were up before. Icons closed with
        // updateFloatIcons(false) or closeAllFloatWindows stay down, while the editor always comes
        // back.
        if (iconsShown && mappingIconView != null) mappingIconView.show();
        if (iconsShown && selectMenu != null) selectMenu.show();
        if (settingView != null) settingView.showWindow();
    }

    public void closeAllFloatWindows() {
        // Cleared first so driver keys and reshowFloatWindows no longer bring icons up. The
        // connect-state, cursor, dev-check and tutorial views are left as they are.
        iconsShown = false;
        config = null;
        if (mappingIconView != null) mappingIconView.remove();
        if (selectMenu != null) selectMenu.remove();
        if (settingView != null) settingView.releaseAll();
        if (importView != null) importView.dismiss();
        if (strategyView != null) strategyView.remove();
        if (webView != null) webView.remove();
        // Nulled after removal so the next task change builds fresh views.
        mappingIconView = null;
        selectMenu = null;
        settingView = null;
        importView = null;
        strategyView = null;
        webView = null;
    }

    public void setConfig(CFGEntity config) {
        this.config = config;
    }

    public void setContainsSelect(boolean containsSelect) {
        this.containsSelect = containsSelect;
    }

    public void setContainsThumbL(boolean containsThumbL) {
        this.containsThumbL = containsThumbL;
    }

    public void setContainsF1(boolean containsF1) {
        this.containsF1 = containsF1;
    }

    public void setContainsF2(boolean containsF2) {
        this.containsF2 = containsF2;
    }

    public void setTMode(boolean tMode) {
        this.tMode = tMode;
    }

    public void onBluetoothStateChanged(BluetoothConnectStateEvent bluetoothState) {
        this.bluetoothState = bluetoothState;
        // Only the icon view takes the new device name.
        if (mappingIconView != null) mappingIconView.setDeviceName(deviceName());
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
        if (mappingIconView != null) mappingIconView.setConfigIndex(deviceMode);
        if (selectMenu != null) selectMenu.setPeripheralMode(deviceMode);
    }

    /**
     * A key that the game's config leaves free works the float windows: Select (gamepad) or F1
     * (keyboard) opens and closes the menu, L3 or F2 hides and shows the key icons.
     */
    public void onDriverKeyEvent(int keyId) {
        // Recorded even when the key does nothing.
        lastDriverKey = keyId;
        // Mode 1 uses the keyboard keys. Any other mode uses the gamepad keys.
        boolean keyboard = deviceMode == 1;
        // The menu key is tested first, and else-if means one key toggles at most one thing.
        // Nothing happens while the icons are down or while the config maps that key itself.
        if (selectMenu != null && iconsShown && (keyboard ? keyId == 58 && !containsF1 : keyId == 6 && !containsSelect)) {
            selectMenu.toggleMenu();
        } else if (mappingIconView != null && iconsShown && (keyboard ? keyId == 59 && !containsF2 : keyId == 14 && !containsThumbL)) {
            mappingIconView.toggle();
        }
    }

    public void setFloatWindowSize(FloatWindowSizeBean floatWindowSize) {
        this.floatWindowSize = floatWindowSize;
    }

    /**
     * show: the icons go up (or stay down); landscape: the screen they are laid out for.
     */
    public void updateFloatIcons(boolean show, boolean landscape) {
        // show false only hides the views. They are kept for the next show.
        this.iconsShown = show;
        this.landscape = landscape;
        if (show) {

            if (mappingIconView != null) mappingIconView.show();
            if (selectMenu != null) selectMenu.show();
        } else {
            if (mappingIconView != null) mappingIconView.setInvisible();
            if (selectMenu != null) selectMenu.setInvisible();
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setOtherAppForeground(boolean otherAppForeground) {
        this.otherAppForeground = otherAppForeground;
    }

    /** The air-mouse cursor follows the device's pointer reports. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlyMouse(FlyMouseEvent event) {
        // Created on the first pointer report and kept. It is shown only when a report asks, but
        // every report moves it.
        if (cursorView == null) {
            cursorView = new CursorView(context);
        }
        if (event.show) {
            cursorView.show();
        }
        cursorView.updateCursor(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveBoundFailed(RemoveBoundFailedEvent event) {
        // A bound-failed notice replaces any connect-state view already up.
        if (connectStateView != null) connectStateView.remove();
        connectStateView = new ConnectStateView(context);
        connectStateView.showBoundFailed();
        connectStateView.show();
    }
}
