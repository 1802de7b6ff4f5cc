/*
 * Shows one button that reports the controller's flash-play mode and starts a mode switch. Name,
 * MAC address, current mode and auto-switch support arrive through a sticky Bluetooth event, which
 * must be received before the button is first drawn. With auto-switch support, a click sends a
 * remote switch action, waits two seconds, re-renders the button and passes the resulting mode to
 * the host's ModeCallback. Without it, the click hands mode 3 straight to the host. A disconnect
 * closes the host activity.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 配置手柄模式
 */
public class SwitchModeFragment extends BaseToolbarFragment {

    private boolean initialized = false;

    /**
     * 设备当前模式 1=T模式 2=驱动模式 默认为2
     */
    private int modeType = 2;

    /**
     * 设备是否支持免拔线切换模式 true：支持，false：不支持
     */
    private boolean supportsAutoDfu = false;

    private String firmwareVersion;
    private String deviceName;
    private String macAddress;
    private TextView modeButton;
    private ModeCallback callback;
    /**
     * Holds the delayed success callback; pending messages are cleared on disconnect and in
     * onDestroyView.
     */
    private Handler handler = new Handler();


    public static SwitchModeFragment newInstance() {
        return new SwitchModeFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ModeCallback, otherwise this cast throws
        // ClassCastException on attach.
        callback = (ModeCallback) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_choose_mode;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.flash_play_mode));

        // Registered before updateModeButton so the sticky connection event has already filled
        // deviceName and modeType when the button is first drawn.
        registerEventBus();
        modeButton = (TextView) findView(R.id.btn_click);
        modeButton.setOnClickListener(this::onModeButtonClick);
        updateModeButton(false);
    }


    /**
     * 模式切换按钮点击事件
     */
    private void onModeButtonClick(View v) {

        // Without auto-switch support no command is sent; mode 3 goes to the host at once with the
        // last known name and address.
        if (!supportsAutoDfu) {
            callback.switchMode(3, deviceName, macAddress);
            return;
        }

        DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        deviceBaseProvider.sendAction(activity, "remote_action_switch_mode");
        showLoading(getString(R.string.mode_switching), false);

        //延迟2秒后结束loading，然后提示切换成功
        handler.postDelayed(this::onSwitchSuccess, 2000);
    }

    /**
     * 切换模式成功
     */
    private void onSwitchSuccess() {
        dismissLoading();
        ToastUtils.show(getString(R.string.switch_successed));
        // Passing true makes updateModeButton report the new mode to the host, unless the phone or
        // device is unsupported.
        updateModeButton(true);
    }


    /**
     * 更新模式按钮
     *
     * @param responseMode 是否回调切换结果
     */
    private void updateModeButton(boolean responseMode) {
        boolean supportPhone = CfgValidator.isPhoneFlashSupported();
        if (!supportPhone) {
            modeButton.setText(getString(R.string.phone_not_support_flash));
            modeButton.setEnabled(false);
            modeButton.setBackgroundResource(R.drawable.device_change_mode_not_support_btn_bg);
            return;
        }

        //判断设备是否支持试玩模式
        boolean supportDevice = BluetoothUtils.getDeviceType(deviceName) != 6;
        if (!supportDevice) {
            modeButton.setText(getString(R.string.device_not_support_flash));
            modeButton.setEnabled(false);
            modeButton.setBackgroundResource(R.drawable.device_change_mode_not_support_btn_bg);
            return;
        }

        // modeType itself is not changed here; the reported mode is the opposite one. With
        // modeType 1 (T mode), mode 2 is reported, and with 2, mode 1. Since modeType only holds 1
        // or 2, at most one branch runs.
        if (modeType == 1) {
            modeButton.setText(getString(R.string.device_flash_play_type));
            modeButton.setEnabled(true);
            modeButton.setBackgroundResource(R.drawable.device_change_mode_support_btn_bg);
            if (responseMode) {
                callback.switchMode(2, deviceName, macAddress);
            }
        }
        if (modeType == 2) {
            modeButton.setText(getString(R.string.device_tradition_type));
            modeButton.setEnabled(true);
            modeButton.setBackgroundResource(R.drawable.device_change_mode_support_btn_bg);
            if (responseMode) {
                callback.switchMode(1, deviceName, macAddress);
            }
        }
    }

    public interface ModeCallback {
        void switchMode(int mode, String deviceName, String macAddress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending onSwitchSuccess so it cannot touch views or the callback after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent evt) {

        if (evt instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent e = (BluetoothConnectStateEvent) evt;
            // A connected event that is neither T nor driver mode keeps the previous modeType
            // while still refreshing name, address, version and auto-switch support.
            if (e.connected) {

                if (e.isTMode()) {
                    modeType = 1;
                } else if (e.isDriverMode()) {
                    modeType = 2;
                }

                firmwareVersion = e.firmwareVersion;
                deviceName = e.name;
                macAddress = e.macAddress;
                supportsAutoDfu = e.supportTOrAutoDfu;


            } else {
                ToastUtils.show("手柄连接断开");
                handler.removeCallbacksAndMessages(null);
                activity.finish();
            }
        }
    }
}
