package com.android.motionelf;

import android.content.Context;
import android.content.Intent;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.FloatWindowSizeBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;

/**
 * The one place that owns the float windows over a game. FloatingWindow hands it the float-window
 * actions and keeps it up to date with the device, the config and the screen; it keeps that state
 * for the float views.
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

    public FloatIconManager(Context context) {
        this.context = context;
    }

    /**
     * The action of the intent is already the float-window action (FloatingWindow unwraps
     * "remote_action_float_window" before calling).
     */
    public void handleIntent(Intent intent) {
        lastAction = intent.getAction() == null ? "" : intent.getAction();
        LogHelper.logWithoutTag("FloatIconManager action:" + lastAction);
        if ("float_window_action_task_change".equals(lastAction)) {
            String packageName = intent.getStringExtra("package_name");
            gamePackageName = packageName == null ? "" : packageName;
            showGameStrategy = intent.getBooleanExtra("show_game_strategy", false);
            iconsShown = true;
        }
    }

    public void hideFloatWindows() {
        hidden = true;
    }

    public void reshowFloatWindows() {
        hidden = false;
    }

    public void closeAllFloatWindows() {
        iconsShown = false;
        config = null;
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
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void onDriverKeyEvent(int keyId) {
        lastDriverKey = keyId;
    }

    public void setFloatWindowSize(FloatWindowSizeBean floatWindowSize) {
        this.floatWindowSize = floatWindowSize;
    }

    /**
     * show: the icons go up (or stay down); landscape: the screen they are laid out for.
     */
    public void updateFloatIcons(boolean show, boolean landscape) {
        this.iconsShown = show;
        this.landscape = landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setOtherAppForeground(boolean otherAppForeground) {
        this.otherAppForeground = otherAppForeground;
    }
}
