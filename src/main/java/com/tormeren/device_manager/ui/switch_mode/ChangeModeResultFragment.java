/*
 * Shows the outcome of a controller mode change and, for the two success outcomes, runs a
 * reconnect sequence. The arguments from newInstance pick the result type. refreshModeViews fills
 * the screen and, for types 1 and 2, calls startReconnect. That method hands the bonded device to
 * BluetoothUtils.removeBond and checks the bonded list one second later. If the device is still
 * listed, Bluetooth is switched off and polled until it is back on; either path ends in
 * checkReconnectResult, which may start a scan. Sticky connection events update the cached device
 * fields and close the activity depending on state. All timers share one Handler, which
 * onDestroyView clears.
 */
package com.tormeren.device_manager.ui.switch_mode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;
import com.google.common.base.Strings;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @des 更换模式结果界面，该界面有三种结果
 * 1、成功切换为闪快模式，这里需要做一次重连策略
 * 2、成功切换为传统模式，这里需要做一次重连策略，与上是共用的策略
 * 3、当前固件不支持闪快模式，提示用户升级固件
 */
public class ChangeModeResultFragment extends BaseToolbarFragment {
    //切换模式结果类型
    private int resultType;
    //固件版本号数据
    private String firmwareVersion;
    //蓝牙设备名称
    private String deviceName;
    //蓝牙设备的Mac地址
    private String macAddress;
    //该按钮的行为当前有两种，一种是关闭当前界面，另一种是前往固件更新
    private TextView nextButton;
    /**
     * 根据 {@link #resultType} 显示的描述和版本文字
     */
    private TextView descView, versionView;
    /**
     * 根据 {@link #resultType} 显示的状态图标
     */
    private ImageView statusImage;
    /**
     * 是否已连接
     */
    private boolean connected = false;
    private int deviceType;
    private boolean supportTOrAutoDfu = false;
    private Handler handler = new Handler();
    /**
     * The state values decide how onEvent reacts to a connection event. With STATE_INVALID, a
     * disconnect closes the screen. With STATE_SCANING, a connect closes it. With
     * STATE_CHANGE_FLASH_SUCCESS, set by startReconnect, neither branch matches, so events only
     * refresh the cached fields.
     */
    private static final int STATE_CHANGE_FLASH_SUCCESS = 1;
    private static final int STATE_SCANING = 2;
    private static final int STATE_INVALID = 0;
    private int state = STATE_INVALID;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The timeout action is shared by the bond-event timer and the scan timer. Each poster removes
     * any pending copy first, so at most one is queued.
     */
    public Runnable reconnectRunnable = this::onConnectTimeout;

    /**
     * The keys "result_type", "name" and "address" must match the ones read in onViewCreated.
     */
    public static ChangeModeResultFragment newInstance(int type, String name, String address) {
        ChangeModeResultFragment fragment = new ChangeModeResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", type);
        bundle.putString("name", name);
        bundle.putString("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_change_mode_result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments resultType stays 0, so refreshModeViews matches no branch and the
        // layout keeps its default texts.
        Bundle bundle = getArguments();
        if (null != bundle) {
            resultType = bundle.getInt("result_type");
            deviceName = bundle.getString("name");
            macAddress = bundle.getString("address");

        }
        initToolbar(view);
        titleView.setText(getString(R.string.flash_play_mode));
        // Registering here, before refreshModeViews, lets an already posted sticky connection
        // event arrive first. That event fills firmwareVersion for the version line, or closes the
        // screen if the controller is disconnected.
        registerEventBus();
        nextButton = (TextView) findView(R.id.tv_next);
        descView = (TextView) findView(R.id.tv_desc);
        versionView = (TextView) findView(R.id.tv_version);
        statusImage = (ImageView) findView(R.id.iv_status_image);
        nextButton.setOnClickListener(this::onNextClick);
        // The adapter must be resolved before refreshModeViews, because startReconnect reads it
        // immediately.
        initBluetoothAdapter();
        refreshModeViews();
    }

    /**
     * Types 1 and 2 only close the screen. Type 3 routes to firmware update using the deviceType
     * computed at the end of refreshModeViews.
     */
    private void onNextClick(View view) {
        if (resultType == 1) {
            activity.finish();
        } else if (resultType == 2) {
            activity.finish();
        } else if (resultType == 3) {
            startFirmwareUpdate(deviceType);
        }
    }

    private void refreshModeViews() {
        if (resultType == 1) {
            nextButton.setText(getString(R.string.finish));
            descView.setText(getString(R.string.change_type_to_flash_play));
            if (!TextUtils.isEmpty(firmwareVersion)) {
                versionView.setText("固件版本  V" + firmwareVersion);
            }
            startReconnect();
        } else if (resultType == 2) {
            nextButton.setText(getString(R.string.finish));
            descView.setText(getString(R.string.change_type_to_tradition));
            if (!TextUtils.isEmpty(firmwareVersion)) {
                versionView.setText("固件版本  V" + firmwareVersion);
            }
            startReconnect();
        } else if (resultType == 3) {
            nextButton.setText(getString(R.string.update_device));
            descView.setText(getString(R.string.current_not_support_flash_play));
            versionView.setText(getString(R.string.please_update_new));
            statusImage.setBackgroundResource(R.drawable.device_connection_warn);
        }
        // This runs after the branches, using deviceName as it stands, which a sticky event may
        // already have replaced.
        deviceType = BluetoothUtils.getDeviceType(deviceName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every callback stops the reconnect timeout, the delayed bond checks and the
        // open-ended waitForBluetoothReady poll from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterEventBus();
    }

    /**
     * 启动固件更新页面
     * 先判断蓝牙是不是开启
     * 判断配对记录中有无对应设备信息
     * 如果有，跳转到移除配对页面
     * 如果无，跳转到扫描页面
     */
    public void startFirmwareUpdate(int type) {
        // If no bonded device name contains deviceName (result 0), this opens the DFU scan page.
        // Otherwise (1, or -1 when the adapter is off) it opens the remove-bond page. Either way
        // the activity is finished afterwards.
        if (null != bluetoothAdapter) {
            if (bluetoothAdapter.isEnabled()) {
                if (checkBondedByName(deviceName) == 0) {
                    Postcard postcard = ARouter.getInstance().build("/device/firmware_update_dfu_scan");
                    postcard.withInt("type", type);
                    postcard.withString("firmware_version", "");
                    postcard.navigation();
                } else {
                    Postcard postcard = ARouter.getInstance().build("/device/firmware_update_remove_bond");
                    postcard.withInt("type", deviceType);
                    postcard.withString("device_name", "");
                    postcard.withString("device_address", "");
                    postcard.withString("firmware_version", "");
                    postcard.navigation();
                }
                activity.finish();
            } else {
                ToastUtils.show(getString(R.string.open_bluetooth_and_try_again));
                // Request code -1 is not the 11102 that onActivityResult handles, so nothing
                // follows this prompt's result.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), -1);
            }
        } else {
            ToastUtils.show(getString(R.string.bluetooth_not_support));
        }
    }

    /**
     * 检查  已经绑定的设备 ，为移除绑定记录提供一些准备
     */
    public int checkBondedByName(String name) {
        // The match is a case-insensitive substring test. For example, name "T4" matches a bonded
        // "Pad T4S", because "pad t4s" contains "t4", and that returns 1. An empty or null name
        // matches any bonded device that has a name. The method returns -1 only when the adapter
        // exists but is off.
        if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return -1;
        }
        Set<BluetoothDevice> mBonded = bluetoothAdapter.getBondedDevices();
        if (null != mBonded && mBonded.size() > 0) {
            for (BluetoothDevice device : mBonded) {
                if (null != device) {
                    String bondName = device.getName();
                    if (!TextUtils.isEmpty(bondName) && Strings.nullToEmpty(bondName).toLowerCase().contains(Strings.nullToEmpty(name).toLowerCase())) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressedIntercept() {
        // The activity is finished before the base handler runs, so back always leaves this
        // screen.
        activity.finish();
        return super.onBackPressedIntercept();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent bluetoothConnectStateEvent = (BluetoothConnectStateEvent) event;
            // Before any reconnect has started (type 3 or no arguments), a disconnect closes the
            // screen.
            if (state == STATE_INVALID && !bluetoothConnectStateEvent.connected) {
                ToastUtils.show("手柄连接断开");
                activity.finish();
                return;
            } else if (state == STATE_SCANING && bluetoothConnectStateEvent.connected) {
                ToastUtils.show("手柄连接成功");
                handler.removeCallbacks(reconnectRunnable);
                activity.finish();
                return;
            }
            // In any other case, a connected event caches the device details. These replace
            // deviceName and macAddress, which the later bond checks match exactly.
            if (bluetoothConnectStateEvent.connected) {
                firmwareVersion = bluetoothConnectStateEvent.firmwareVersion;
                deviceName = bluetoothConnectStateEvent.name;
                macAddress = bluetoothConnectStateEvent.macAddress;
                supportTOrAutoDfu = bluetoothConnectStateEvent.supportTOrAutoDfu;
                dismissLoading();
            }
            connected = bluetoothConnectStateEvent.connected;
        } else if (event instanceof BluetoothBondConnectEvent) {
            BluetoothBondConnectEvent bluetoothConnectEvent = (BluetoothBondConnectEvent) event;
            // Bond state 0 restarts a 10-second timeout behind a loading dialog. State 2 cancels
            // that wait and runs the timeout action at once. Other values are ignored.
            if (bluetoothConnectEvent.state == 0) {
                handler.removeCallbacks(reconnectRunnable);
                showLoading("连接中...", false);
                handler.postDelayed(reconnectRunnable, 10 * 1000);
            } else if (bluetoothConnectEvent.state == 2) {
                handler.removeCallbacks(reconnectRunnable);
                handler.post(reconnectRunnable);
            }

        }
    }

    /**
     * Only hides the loading dialog and points the user to the connection guide. The screen stays
     * open.
     */
    private void onConnectTimeout() {
        dismissLoading();
        ToastUtils.show("如果连接失败，请到【连接向导】尝试连接");
    }

    /**
     * The adapter is cached once. A missing BluetoothManager leaves it null, and startReconnect
     * and startFirmwareUpdate then show their not-supported toasts.
     */
    public void initBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This is a plain start, not a request for a result, so refusal here triggers nothing.
            startActivity(enableBTIntent);
        }
    }

    /**
     * Returns 1 when a bonded device matches both address and name exactly, and 0 when none does.
     * It returns -1 when the adapter is null or off, and in the off case it also asks the user to
     * enable Bluetooth. A device whose reported name differs counts as 0.
     */
    public int checkBondedDevice(String name, String address) {
        int status = 0;
        if (null != bluetoothAdapter) {
        } else {
            return -1;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return -1;
        }

        Set<BluetoothDevice> mBonded = bluetoothAdapter.getBondedDevices();
        if (null != mBonded && mBonded.size() > 0) {
            for (BluetoothDevice device : mBonded) {
                if (null != device) {
                    if (TextUtils.equals(device.getAddress(), address) && TextUtils.equals(device.getName(), name)) {
                        status = 1;
                        break;
                    }
                }
            }
        }
        return status;
    }

    public void startReconnect() {
        // The state is set before anything else, so connection events during the reconnect are
        // neither treated as a disconnect-close nor as a scan success.
        state = STATE_CHANGE_FLASH_SUCCESS;
        showLoading("开始重新连接", false);
        if (null != bluetoothAdapter) {
            if (bluetoothAdapter.isEnabled()) {
                connectBondedDevice(deviceName, macAddress);
                // The one-second delay separates the bond check from the removeBond call above.
                handler.postDelayed(this::verifyBondAfterDelay, 1000);

            } else {
                ToastUtils.show(getString(R.string.tips_turnon_bluetooth_try));
                requestEnableBluetooth();
            }
        } else {
            ToastUtils.show(getString(R.string.tips_not_support_bluetooth));
        }
    }

    /**
     * 检查配对记录：没有配对记录时稍后再检查，否则重启蓝牙
     */
    private void verifyBondAfterDelay() {
        // Any nonzero result leads to the Bluetooth restart, including -1 when the adapter is off.
        int status = checkBondedDevice(this.deviceName, macAddress);
        if (status == 0) {
            scheduleBondCheck();
        } else {
            restartBluetooth();
        }
    }

    /**
     * Finds the bonded device matching both name and address, and returns
     * BluetoothUtils.removeBond's result for it. Returns false when none matches or when the
     * adapter is off; in the off case it also launches the enable prompt.
     */
    public boolean connectBondedDevice(String name, String address) {
        if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return false;
        }
        Set<BluetoothDevice> bondeds = bluetoothAdapter.getBondedDevices();
        if (null != bondeds && bondeds.size() > 0) {
            for (BluetoothDevice device : bondeds) {
                if (null != device) {
                    if (TextUtils.equals(device.getAddress(), address) && TextUtils.equals(device.getName(), name)) {
                        return BluetoothUtils.removeBond(device);
                    }
                }
            }
        }
        return false;
    }

    /**
     * The enable request is posted one second after the disable call, not issued in the same step.
     */
    public void restartBluetooth() {
        disableBluetooth();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestEnableBluetooth();
            }
        }, 1000);
    }

    /**
     * 关闭蓝牙
     */
    public void disableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            ToastUtils.show(getString(R.string.tips_bluetooth_closed));
        }
    }

    /**
     * Request code 11102 ties this prompt to onActivityResult.
     */
    public void requestEnableBluetooth() {
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Readiness is found by polling; a refused request ends the polling.
        startActivityForResult(enableIntent, 11102);
        waitForBluetoothReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing all callbacks here stops the polling loop and every pending check. The timeout
        // message then ends the attempt.
        if (requestCode == 11102 && resultCode != Activity.RESULT_OK) {
            handler.removeCallbacksAndMessages(null);
            onConnectTimeout();
        }
    }

    private void scheduleBondCheck() {
        handler.postDelayed(this::checkReconnectResult, 1000);
    }

    /**
     * A result of 0 means no exact bonded match, so a scan starts. A result of 1 or -1 only shows
     * the connection-guide hint.
     */
    private void checkReconnectResult() {
        dismissLoading();
        int status = checkBondedDevice(this.deviceName, this.macAddress);
        Log.e("mode", "checkDeviceBonded3 result = " + status);
        if (status == 0) {
            startScan();
        } else {
            ToastUtils.show("如果连接失败，请到【连接向导】尝试连接");
        }
    }

    /**
     * Polls every second with no limit until Bluetooth is on and the fragment is attached; it
     * stops when the view is destroyed.
     */
    public void waitForBluetoothReady() {
        if (null != bluetoothAdapter && bluetoothAdapter.isEnabled() && getActivityContext() != null) {
            ToastUtils.show(getActivityContext().getString(R.string.tips_bluetooth_opened));
            // Once Bluetooth is back on, the bond lookup is repeated, and the result is checked
            // one second later.
            connectBondedDevice(deviceName, macAddress);
            scheduleBondCheck();

        } else {
            handler.postDelayed(this::waitForBluetoothReady, 1000);
        }
    }

    /**
     * Setting STATE_SCANING makes the next connect event close the screen. The provider gets a
     * 15-second scan limit, and the same 15 seconds arm the local timeout.
     */
    private void startScan() {
        state = STATE_SCANING;
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(activity, "device_scan_request_reconnect", "reconnect_scan_time_limit", 15 * 1000);
        showLoading("开始扫描...", false);
        handler.postDelayed(reconnectRunnable, 15 * 1000);
    }
}
