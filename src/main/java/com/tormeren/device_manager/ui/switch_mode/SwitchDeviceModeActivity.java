/*
 * Hosts a sequence of fragments in one container that guide the user through choosing and enabling
 * a controller mode. Fragments are swapped as each one calls back through the listener interfaces
 * implemented here. On start it either jumps straight to the USB-debug activation step or shows
 * the main mode-choice fragment. The choice depends on the passed device name, a configuration
 * check and whether the controller is connected in T mode. A sticky Bluetooth connection event
 * keeps that T-mode flag current while the activity is registered.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.device_active.ActiveSuccessFragment;
import com.tormeren.device_manager.ui.device_active.ConnectGuideFragment;
import com.tormeren.device_manager.ui.device_active.OpenDevPageFragment;
import com.tormeren.device_manager.ui.device_active.UsbDebugActiveFragment;
import com.google.common.base.Strings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 切换设备模式
 */
@Route(path = "/device/switch_device_mode")
public class SwitchDeviceModeActivity extends BaseToolbarActivity implements
        UsbDebugActiveFragment.OnActiveActionListener,
        ConnectGuideFragment.OnStepActionListener,
        SwitchModeFragment.ModeCallback,
        SwitchModeFragment2.SwitchModeListener {

    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * 手柄是否处于T模式
     */
    private boolean tModeConnected;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String deviceName = "";
        Intent intent = getIntent();
        if (intent != null) {
            deviceName = intent.getStringExtra("device_name");
        }
        // Registering before the checks below lets EventBus deliver the sticky connection event
        // during registration, so tModeConnected is already set when it is read.
        registerEventBus();


        // Computed even when deviceName is empty or null; the result is only used when
        // onTraditionRequested builds a UsbDebugActiveFragment.
        deviceType = parseDeviceType(deviceName);

        // Two routes lead to the traditional-mode guide. The first is a non-empty device name with
        // direct activation allowed. The second is a T-mode connection whose current device name
        // maps to type 0.
        if(!Strings.isNullOrEmpty(deviceName) && CfgValidator.shouldActivateDirectly()){
            onTraditionRequested();
        } else if (tModeConnected && BluetoothUtils.getDeviceType(DeviceStateManager.getInstance().getDeviceName()) == 0) {
            onTraditionRequested();

        } else {
            //进入开启设备主界面
            if (findFragment(SwitchModeFragment2.class.getSimpleName()) == null) {
                SwitchModeFragment2 fragment = SwitchModeFragment2.newInstance();
                ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SwitchModeFragment2.class.getSimpleName(), R.id.fl_container);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * 切换到试玩模式
     */
    @Override
    public void onFlashPlayRequested() {
        SwitchModeFragment fragment = SwitchModeFragment.newInstance();
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, SwitchModeFragment.class.getSimpleName(), R.id.fl_container, true);
    }

    /**
     * 引导开启设备传统模式
     */
    @Override
    public void onTraditionRequested() {
        UsbDebugActiveFragment fragment = UsbDebugActiveFragment.newInstance(deviceType);
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, UsbDebugActiveFragment.class.getSimpleName(), R.id.fl_container, true);
    }

    @Override
    public void switchMode(int mode, String deviceName, String macAddress) {
        ChangeModeResultFragment resultFragment = ChangeModeResultFragment.newInstance(mode, deviceName, macAddress);
        // The mode is part of the tag, so result fragments for different modes get distinct tags.
        ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), resultFragment, ChangeModeResultFragment.class.getSimpleName() + mode, R.id.fl_container, true);
    }

    @Override
    public void navigateStep(int step, int mode) {

        // Steps are checked independently. 0 opens USB-debug activation without a device type, 1
        // the connection guide, 2 the success screen, and any other value changes nothing.
        if (step == 0) {
            UsbDebugActiveFragment fragment = UsbDebugActiveFragment.newInstance();
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, UsbDebugActiveFragment.class.getSimpleName(), R.id.fl_container, true);
        }
        if (step == 1) {
            ConnectGuideFragment fragment = ConnectGuideFragment.newInstance(mode);
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, ConnectGuideFragment.class.getSimpleName(), R.id.fl_container, true);
        }
        if (step == 2) {
            ActiveSuccessFragment successFragment = ActiveSuccessFragment.newInstance(mode);
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), successFragment, ActiveSuccessFragment.class.getSimpleName(), R.id.fl_container, true);
        }
    }

    @Override
    public void showDeveloperGuide() {
        // On a ROM matched by any of these RomUtils checks, an in-app page is shown; on every
        // other ROM a help web page is opened through the router.
        if (RomUtils.isVivoRom() || RomUtils.isOppoRom() || RomUtils.isHuaweiRom() || RomUtils.isMiuiRom() || RomUtils.isMeizuRom()) {
            OpenDevPageFragment fragment = OpenDevPageFragment.newInstance();
            ActivityFragmentUtils.replaceFragmentWithAnim(getSupportFragmentManager(), fragment, OpenDevPageFragment.class.getSimpleName(), R.id.fl_container, true);
        } else {
            ARouter.getInstance().build("/web/main")
                    .withString("web_title", getString(R.string.guide_open_dev_page))
                    .withString("web_url", "http://help.example/read.php?id=724&hideTop=1").navigation();
        }
    }

    private int parseDeviceType(String name) {

        // Maps the Bluetooth type code to the type passed to UsbDebugActiveFragment. For example,
        // 2 gives 1, 1 gives 2 and 7 gives 4, while every other code, including one for an
        // unrecognised name, gives 3.
        int tp = BluetoothUtils.getDeviceType(name);
        if (tp == 2) {
            return 1;
        } else if (tp == 1) {
            return 2;
        } else if (tp == 7) {
            return 4;
        } else {
            return 3;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent e) {

        // Other BaseDeviceEvent subtypes are ignored, so the flag only follows the latest
        // connection-state event.
        if (e instanceof BluetoothConnectStateEvent) {
            this.tModeConnected = ((BluetoothConnectStateEvent) e).isTMode();

        }
    }
}
