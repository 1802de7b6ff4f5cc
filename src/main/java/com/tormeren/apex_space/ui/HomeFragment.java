/*
 * Shows the gamepad connection state on the home screen and gates the key and LED settings screens
 * behind it. The state arrives as a sticky BluetoothConnectStateEvent on the main thread, which
 * sets mIsConnect and mGamepadConnected and swaps the status image. A click on either setting
 * opens its activity when connected. When not connected, the first click runs ensureDeviceReady,
 * which raises a dialog and sets mIsWarningShown, and later clicks open the activity anyway. Each
 * click and each "just look" choice is reported to the analytics agent through trackEvent, with
 * device and app details.
 */
package com.tormeren.apex_space.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseToolbarFragment {

    private TextView mTxtSettingKey;
    private TextView mTxtSettingLed;
    private ImageView mImgGamepadConnectState;

    /**
     * Passed to CfgValidator.getDriverName to fill the analytics "driver" field.
     */
    private int mDriverIndex;

    /**
     * Connection state taken from the last event; updateConnectState reads it to choose the status
     * image.
     */
    private boolean mIsConnect;

    // 连接状态标记位
    private boolean mGamepadConnected = false;
    // 连接弹窗标记位
    private boolean mIsWarningShown = false;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.space_home_title);
        mTxtSettingKey = (TextView) findView(R.id.tv_setting_key);
        mTxtSettingLed = (TextView) findView(R.id.tv_setting_led);
        mImgGamepadConnectState = (ImageView) findView(R.id.image_gamepad_connect_state);
        // mIsConnect is still false here, so the disconnected image shows first; registering
        // afterwards delivers any sticky connection event at once, and that event corrects the
        // image.
        updateConnectState();
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onViewCreated so a destroyed fragment stops receiving
        // events.
        unregisterEventBus();
    }

    /**
     *更新ui
     */
    private void updateConnectState() {
        // Sets both the image and mGamepadConnected from mIsConnect; setOnClickListener below
        // replaces any earlier listener, so calling this again does not stack handlers.
        if (mIsConnect) {
            mImgGamepadConnectState.setBackgroundResource(R.drawable.apex_gamepad_connect);
            mGamepadConnected = true;
        } else {
            mImgGamepadConnectState.setBackgroundResource(R.drawable.apex_gamepad_disconnect);
            mGamepadConnected = false;
        }

        // 点击按键设置switch
        mTxtSettingKey.setOnClickListener(v -> {
            onKeySettingClick(v);
        });

        // 点击LED设置switch
        mTxtSettingLed.setOnClickListener(v -> {
            onLedSettingClick(v);
        });
    }

    /**
     * 点击按键设置switch
     */
    private void onKeySettingClick(View view) {
        trackEvent("Apex_Led_Click", null);
        // Three outcomes: when connected, the key settings open; when disconnected on the first
        // try, ensureDeviceReady shows a warning; when disconnected after a warning was already
        // shown, the screen opens anyway.
        if (mGamepadConnected) {
            // 手柄连接上了
            SpaceSettingKeyActivity.start(activity);
        } else {
            if (!mIsWarningShown) {
                ensureDeviceReady();
            } else {
                SpaceSettingKeyActivity.start(activity);
            }
        }
    }

    /**
     * 点击LED设置
     */
    private void onLedSettingClick(View view) {
            trackEvent("Apex_Config_Click", null);
            // Same gating as onKeySettingClick, applied to the LED settings screen.
            if (mGamepadConnected) {
                // 手柄连接上了
                SpaceSettingLedActivity.start(activity);
            } else {
                if (!mIsWarningShown) {
                    ensureDeviceReady();
                } else {
                    SpaceSettingLedActivity.start(activity);
                }
            }
    }

    /**
     * 进一步地确保连接状态
     */
    private void ensureDeviceReady() {
        // Set before any check, so from now on clicks skip this method and open the settings
        // screen whatever the connection state.
        mIsWarningShown = true;

        // Checks run in order and stop at the first dialog: disconnected, then rooted device, then
        // unsupported device type.
        if (!mGamepadConnected) {
            showWarnDialog(getString(R.string.warm_prompt), getString(R.string.you_disconnect_macro), getString(R.string.just_look), getString(R.string.connect_macro));
            return;
        }

        // root连接警告
        if (RootInstaller.isRooted()) {
            showJustLookDialog(getString(R.string.warm_prompt), getString(R.string.x86_connect_warn), getString(R.string.just_look), getString(R.string.x86_connect_warn));
            return;
        }

        // 设备类型支持判断
        int deviceType = BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName());
        // Any device type other than 3 gets the unsupported-device dialog.
        if (3 != deviceType) {

            showJustLookDialog(getString(R.string.warm_prompt), getString(R.string.space_just_sup_apex), getString(R.string.just_look), getString(R.string.device_type_no_sup));
            return;
        }
    }

    /*
        采用Builder的设计模式，采用通用弹窗，并依据Fragmnt的手法进行弹窗的效果展示
     */
    private void showWarnDialog(String title, String content, String cancelButton, String connectButton) {
        new CommonDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelText(cancelButton)
                .setConfirmText(connectButton)
                .setCancelable(true)
                .setConfirmListener((commonDialog) -> {
                    // Confirm opens the device connection route and then closes this dialog.
                    ARouter.getInstance().build("/device/device_connect_new")
                            .navigation();
                    commonDialog.dismiss();
                })
                .setCancelListener((commonDialog) -> {
                    // Cancel records a "just look" event with the unconnected description and
                    // closes the dialog.
                    onJustLookConfirm(commonDialog);
                })
                .show(getFragmentManager(),
                        "space_home_warn");
    }

    private void onJustLookConfirm(DialogFragment dialog) {
        trackEvent("Apex_Just_Look", getString(R.string.device_unconnected));
        dialog.dismiss();
    }

    /**
     * okDesc is never shown; it only becomes the analytics description when the single OK button
     * is pressed.
     */
    private void showJustLookDialog(String title, String content, String okText, String okDesc) {
        new CommonDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setOkText(okText)
                .setOkListener((commonDialog) -> {
                    justLookAndDismiss(okDesc, commonDialog);
                })
                .show(getFragmentManager(),
                        "space_home_just_look");
    }

    private void justLookAndDismiss(String justLook, DialogFragment dialog) {
        trackEvent("Apex_Just_Look", justLook);
        dialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        // Other BaseDeviceEvent subclasses are ignored.
        if (event instanceof BluetoothConnectStateEvent) {
            onConnectStateChanged((BluetoothConnectStateEvent) event);
        }
    }

    /*
        外设状态改变
     */
    private void onConnectStateChanged(BluetoothConnectStateEvent event) {
        // updateConnectState runs with the previous mIsConnect; the set...Ui call after it applies
        // the new state, so the final image and flag match event.connected.
        updateConnectState();
        mIsConnect = event.connected;
        if (event.connected) {
            setConnectedUi();
        } else {
            setDisconnectedUi();
        }
    }

    private void setConnectedUi() {
        mGamepadConnected = true;
        mImgGamepadConnectState.setBackgroundResource(R.drawable.apex_gamepad_connect);
    }

    private void setDisconnectedUi() {
        mGamepadConnected = false;
        mImgGamepadConnectState.setBackgroundResource(R.drawable.apex_gamepad_disconnect);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Returns true for every item, so all menu selections are consumed here; only the home
        // button acts.
        return true;
    }

    private void trackEvent(String tag, String status) {
        // Fields sent are manufacturer, model, driver name and app version name, plus desc when
        // status is non-empty; a null status counts as empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("factory", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("driver", CfgValidator.getDriverName(mDriverIndex));
        try {
            // If the package lookup throws, the event is still sent, without a version field.
            map.put("version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(status)) {
            map.put("desc", status);
        }
        MobclickAgent.onEvent(activity, tag, map);
    }
}
