/*
 * Walks the user through connecting one device model over Bluetooth, where the model comes from
 * the position argument. That position picks the keyword matched against bonded device names and
 * the state each of the seven step views shows. A scan runs while the fragment is resumed. Steps
 * 3, 5, 6 and 7 report operations to onShowViewOperate, which either unbinds the matched device or
 * opens firmware update. Unbinding is a chain of handler posts one second apart: remove the bond,
 * recheck, restart Bluetooth if the device is still bonded, then check again and route to the
 * remove-bond screen if needed. Connect events from the event bus end in OnConnectedListener on
 * the host activity.
 */
package com.tormeren.device_manager.ui.device_connect.connect_new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothHelper;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RomUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.view.DeviceConnectionShowView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectGuideFragment extends BaseToolbarFragment {
    /**
     * Model index read from the arguments; stays 0 when there are none. It selects the keyword and
     * the step states, and is also sent as "type" on every firmware route.
     */
    private int position;
    private DeviceConnectionShowView showView1;
    private DeviceConnectionShowView showView2;
    private DeviceConnectionShowView showView3;
    private DeviceConnectionShowView showView4;
    private DeviceConnectionShowView showView5;
    private DeviceConnectionShowView showView6;
    private DeviceConnectionShowView showView7;
    /**
     * Created in onViewCreated, which runs before onResume, so requestLocationForScan can use it.
     */
    private RxPermissions rxPermissions;
    /**
     * The host activity must implement OnConnectedListener, or the cast in onAttach throws
     * ClassCastException.
     */
    private OnConnectedListener listener;

    /**
     * Matched case-insensitively as a substring of bonded device names, so "abc" matches a device
     * named "ABC-123".
     */
    private String keyword;
    /**
     * Fetched lazily in ensureBluetoothEnabled and left null when there is no BluetoothManager;
     * the unbind and update methods then report that Bluetooth is not supported.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when the user refuses enable request 11103, so onResume does not prompt again on every
     * resume; it is cleared once Bluetooth is found to be on.
     */
    private boolean enableBluetoothDeclined;

    /**
     * The position goes through the arguments Bundle rather than a field, so it is read again in
     * onViewCreated when the fragment is recreated.
     */
    public static ConnectGuideFragment newInstance(int position) {
        ConnectGuideFragment guideFragment = new ConnectGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        guideFragment.setArguments(bundle);

        return guideFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnConnectedListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_connection_fragment_device_guide_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rxPermissions = new RxPermissions(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
        }
        initToolbar(view);
        // Must be set before ensureBluetoothEnabled and initShowViews, since the unbind and update
        // paths reached from the step views match bonded devices by this keyword.
        keyword = BluetoothUtils.getModelKeyword(position);
        showView1 = findView(R.id.sv_show1);
        showView2 = findView(R.id.sv_show2);
        showView3 = findView(R.id.sv_show3);
        showView4 = findView(R.id.sv_show4);
        showView5 = findView(R.id.sv_show5);
        showView6 = findView(R.id.sv_show6);
        showView7 = findView(R.id.sv_show7);
        // Paired with unregisterEventBus in onDestroy, not onPause.
        registerEventBus();
        // Runs once per view creation; the scan flow in onResume runs on every resume.
        ensureBluetoothEnabled();
        initShowViews();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Restarts the scan flow on each resume, and onPause stops it, so scanning only runs while
        // the fragment is in the foreground.
        requestLocationForScan();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sends the stop action through the same provider route that startDeviceScan uses to start
        // the scan.
        stopDeviceScan();
    }

    //停止扫描设备
    private void stopDeviceScan() {
        DeviceBaseProvider baseProvider = (DeviceBaseProvider) ARouter
                .getInstance()
                .build("/float/provider")
                .navigation();
        baseProvider.sendAction(activity, "device_scan_stop");
    }

    @SuppressLint("CheckResult")
    private void requestLocationForScan() {
        int bluetoothState = BluetoothHelper.getBluetoothState(getContext(), -1);
        if (bluetoothState == BluetoothHelper.STATE_UNSUPPORTED) {
            ToastUtils.show(getString(R.string.your_device_not_support));
            return;
        }

        // When Bluetooth is off, this asks once with code 11103 and returns; the scan then starts
        // from onActivityResult on RESULT_OK. After a refusal, later resumes return silently.
        if (bluetoothState == BluetoothHelper.STATE_OFF) {
            if (enableBluetoothDeclined) {
                return;
            }
            BluetoothUtils.requestEnableBluetooth(getFragment(), 11103);
            return;
        }
        // Reaching this point means Bluetooth is on, so a later off state may prompt again.
        enableBluetoothDeclined = false;
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(aBoolean -> {
                    //申请的权限全部允许
                    if (aBoolean) {
                        startDeviceScan();
                    } else {
                        //只要有一个权限被拒绝，就会执行
                        ToastUtils.show(getString(R.string.location_permission_denied_cant_scan_bluetooth));
                    }

                });
    }

    /**
     * Cleared at the start of each scan and filled from the address of a bond event with state 0.
     */
    public String address = "";

    private void startDeviceScan() {
        address = "";
        DeviceBaseProvider baseProvider = (DeviceBaseProvider) ARouter
                .getInstance()
                .build("/float/provider")
                .navigation();
        baseProvider.sendAction(activity, "device_scan_request", "connection_type", true);
    }

    public void ensureBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                return;
            }
            bluetoothAdapter = manager.getAdapter();
        }

        // Uses startActivity, so no result comes back here; the next onResume reads the new state
        // through requestLocationForScan.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
            return;
        }

        if (bluetoothAdapter == null) {
            return;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item reaches other handlers; only home has an
        // effect.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterEventBus();
    }

    /**
     * Every step view gets the model position and its step number 1 to 7; only steps 3, 5, 6 and 7
     * get an operate listener.
     */
    private void initShowViews() {
        titleView.setText(getString(R.string.connect_guide));
        showView1.showState(position, 1);
        showView2.showState(position, 2);
        showView3.showState(position, 3);
        showView4.showState(position, 4);
        showView5.showState(position, 5);
        showView6.showState(position, 6);
        showView7.showState(position, 7);
        showView3.setOperateListener(this::onShowViewOperate);
        showView5.setOperateListener(this::onShowViewOperate);
        showView6.setOperateListener(this::onShowViewOperate);
        showView7.setOperateListener(this::onShowViewOperate);
    }


    /**
     * States are checked in separate ifs, so one call can run two actions: (7, 5) first runs
     * cancelConnect, then the firmware update or its dialog; (7, 3) only cancels; state 6 or 7
     * always goes to firmware update.
     */
    private void onShowViewOperate(int position, int state) {
        //操作方式
        if (state == 5) {
            cancelConnect();
        } else if (state == 6 || state == 7) {
            // On this ROM a notice dialog comes before the update; everywhere else the update
            // opens at once.
            if (RomUtils.isHonorV10()) {
                showFirmwareUpdateDialog(position);
            } else {
                gotoFirmwareUpdate(position);
            }
        }
        if (state == 3 && position == 7) {
            cancelConnect();
        }
        if (state == 5 && position == 7) {
            if (RomUtils.isHonorV10()) {
                showFirmwareUpdateDialog(position);
            } else {
                gotoFirmwareUpdate(position);
            }
        }
    }

    /**
     * The labels sit on the opposite listeners: the cancel button reads "continue update" and
     * starts it, while the confirm button reads "cancel" and only dismisses. The dialog is only
     * shown while a fragment manager exists.
     */
    private void showFirmwareUpdateDialog(int position) {
        if (getFragmentManager() != null) {
            new CommonDialog.Builder()
                    .setTitle(getString(R.string.firmware_update_notice))
                    .setContent(getString(R.string.firmware_update_notice_detail))
                    .setCancelText(getString(R.string.continue_update_firmware))
                    .setCancelable(true)
                    .setConfirmText(getString(R.string.cancel))
                    .setCancelListener(dialog -> onFirmwareDialogConfirm(position, dialog))
                    .setConfirmListener(DialogFragment::dismiss)
                    .setCancelable(true)
                    .build().show(getFragmentManager(), null);
        }
    }

    private void onFirmwareDialogConfirm(int position, DialogFragment dialog) {
        dialog.dismiss();
        gotoFirmwareUpdate(position);
    }

    /**
     * The route type comes from the field position. If no bonded name matches the keyword, the DFU
     * scan screen opens; otherwise the remove-bond screen opens with empty name and address.
     */
    public void gotoFirmwareUpdate(int position) {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                //未连接时，直接进行固件升级
                if (findBondedDevice(keyword) == 0) {
                    ARouter.getInstance()
                            .build("/device/firmware_update_dfu_scan")
                            .withInt("type", this.position)
                            .withString("firmware_version", "")
                            .withBoolean("device_support_t", false)
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/device/firmware_update_remove_bond")
                            .withInt("type", this.position)
                            .withString("device_name", "")
                            .withString("device_address", "")
                            .withString("firmware_version", "")
                            .withBoolean("device_support_t", false)
                            .navigation();
                }
            } else {
                ToastUtils.show(getString(R.string.open_bluetooth_and_try_again));
                // The negative request code means no result reaches onActivityResult, which only
                // handles 11103.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), -1);
            }
        } else {
            ToastUtils.show(getString(R.string.bluetooth_not_support));
        }
    }

    public void cancelConnect() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // Returns early with a notice, since there is no bond to remove.
                if (findBondedDevice(keyword) == 0) {
                    //未连接时，跳过解除配对的操作
                    ToastUtils.show(getString(R.string.not_connect_device));
                    return;
                }
                ToastUtils.show(getString(R.string.prepare_to_cancel_connect));
                BluetoothUtils.removeBondByNameMatch(activity, keyword);
                // Waits one second for the unbinding before checking whether the bond is gone.
                getHandler().postDelayed(this::onConnectCheck, 1000);
            } else {
                ToastUtils.show(getString(R.string.open_bluetooth_and_try_again));
                requestEnableBluetooth();
            }
        } else {
            ToastUtils.show(getString(R.string.bluetooth_not_support));
        }
    }

    private void onConnectCheck() {
        //查看连接
        if (findBondedDevice(keyword) == 0) {//检测连接
            checkConnectedDevice();
        } else {//还在连接,重启蓝牙
            // The device is still bonded, so Bluetooth is switched off and on again, which leads
            // back to removing the bond and checking.
            restartBluetooth();
        }
    }

    /**
     * Returns 1 for the first bonded device whose non-empty name contains name, ignoring case; 0
     * when none match; -1 when Bluetooth is off, after starting an enable request.
     */
    public int findBondedDevice(String name) {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return -1;
        }
        //在配对的设备里面查找名字包含传入名字的设备(不区分大小写)
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device == null) {
                    continue;
                }
                String deviceName = device.getName();
                if (!TextUtils.isEmpty(deviceName) && deviceName.toLowerCase().contains(name.toLowerCase())) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private void checkConnectedDevice() {
        // The loading dialog covers the one-second wait before the bonded list is read again.
        showLoading(getString(R.string.check_connected_device), true);
        getHandler().postDelayed(this::onConnectedCheckDone, 1000);
    }

    private void onConnectedCheckDone() {
        dismissLoading();
        int result = findBondedDevice(keyword);
        // A result of -1 (Bluetooth off) only dismisses the loading dialog.
        if (result == 0) {
            ToastUtils.show(getString(R.string.cancel_connected_success));
        } else if (result == 1) {
            // The device is still bonded after the retries, so the remove-bond screen opens with
            // the flag that marks this guide as the caller.
            ARouter.getInstance()
                    .build("/device/firmware_update_remove_bond")
                    .withInt("type", position)
                    .withString("device_name", "")
                    .withString("device_address", "")
                    .withString("firmware_version", "")
                    .withBoolean("remove_bonde_from_connect_guide", true)
                    .navigation();
        }
    }

    public void restartBluetooth() {
        // disable only starts switching the adapter off, so the enable request waits one second.
        disableBluetooth();
        getHandler().postDelayed(this::requestEnableBluetooth, 1000);
    }

    public void disableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            ToastUtils.show(getString(R.string.bluetooth_close));
        }

    }

    public void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, -1);
        // Starts polling right after the enable request, without waiting for its result.
        waitBluetoothEnabled();
    }


    /**
     * Checks once a second until the adapter reports enabled. It then removes the bond again and,
     * one second later, checks the bonded devices.
     */
    public void waitBluetoothEnabled() {
        if (bluetoothAdapter.isEnabled()) {
            ToastUtils.show(getString(R.string.bluetooth_open));
            BluetoothUtils.removeBondByNameMatch(activity, keyword);
            getHandler().postDelayed(this::checkConnectedDevice, 1000);
        } else {
            getHandler().postDelayed(this::waitBluetoothEnabled, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 11103 request from requestLocationForScan is handled; a refusal sets the flag
        // that silences later prompts.
        if (requestCode == 11103) {
            if (resultCode == Activity.RESULT_OK) {
                startDeviceScan();
            } else {
                enableBluetoothDeclined = true;
                ToastUtils.show(getString(R.string.please_open_bluetooth));
            }
        }
    }

    /**
     * Bond state 0 shows loading, stores the address and arms a ten-second timeout; state 2 runs
     * the timeout task at once to show its hint; a connected state cancels the timeout and
     * notifies the host. Other states are ignored. The removeCallbacks before each post keeps at
     * most one timeout pending, so repeated state 0 events restart the ten seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            if (((BluetoothConnectStateEvent) event).connected) {
                getHandler().removeCallbacks(connectTimeoutTask);
                listener.onConnected();
            }
        } else if (event instanceof BluetoothBondConnectEvent) {
            if (((BluetoothBondConnectEvent) event).state == 0) {
                getHandler().removeCallbacks(connectTimeoutTask);
                showLoading("连接中...", true);
                getHandler().postDelayed(connectTimeoutTask, 10000);
                address = ((BluetoothBondConnectEvent) event).address;
            } else if (((BluetoothBondConnectEvent) event).state == 2) {
                getHandler().removeCallbacks(connectTimeoutTask);
                getHandler().post(connectTimeoutTask);
            }
        }
    }

    /**
     * One shared Runnable instance, so removeCallbacks can find the task posted earlier.
     */
    public Runnable connectTimeoutTask = this::onConnectTimeout;
    private void onConnectTimeout() {
        dismissLoading();
        ToastUtils.show("如果连接失败，请取消配对或开关蓝牙再试");
    }

    /**
     * Implemented by the host activity and called once a Bluetooth connect event reports
     * connected.
     */
    public interface OnConnectedListener {
        void onConnected();
    }

}
