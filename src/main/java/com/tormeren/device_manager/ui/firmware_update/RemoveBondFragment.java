/*
 * Guides the user to remove the Bluetooth bond with a device before a firmware update, or, in
 * connect-guide mode, simply to remove it. The arguments supply either a name and address or only
 * a device type. getBondState checks the bonded set against the exact name and address pair when
 * both are present, and otherwise against the type derived from each bonded device's name; it
 * returns 1, 0 or -1. On view creation the fragment asks for Bluetooth, registers for events and
 * calls startDeviceConnect, which runs the BluetoothUtils bond-removal helpers. Each bond check is
 * posted one second ahead on getHandler(), and once the state is 0 the activity finishes, first
 * starting DFUScanActivity unless in guide mode. If a cancel attempt leaves the bond in place,
 * Bluetooth is switched off, requested back on, polled each second until enabled, and the removal
 * is repeated.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoveBondFragment extends BaseToolbarFragment {
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mRemoveSelfBond = false;
    private int mDeviceType;
    private String mFirmwareVersion;
    private boolean mSupportT;
    private TextView mBondStateTv, mBtnSettingTv;
    private Button mCancelBondBtn;
    private TextView mMatchNoticeTitleTv;
    /**
     * Set from the sticky BluetoothConnectStateEvent; while it is true, startCancelMatch refuses
     * and asks the user to disconnect first.
     */
    private boolean isConnected = false;
    private String mDeviceName;
    private String mDeviceAddress;
    //文案是取消匹配的内容还是取消连接的内容
    private boolean removeBondFromConnectGuide = false;
    /**
     * Holds the pending bond check so that scheduleObserveBond can cancel it before posting a new
     * one; this leaves one pending check even when onResume and the cancel flow both schedule.
     */
    private Runnable mObserveBondTask;

    public static RemoveBondFragment newInstance(String name, String address, int type, String firmwareVersion, boolean supportsT) {
        RemoveBondFragment peripheralRemoveMatchFragment = new RemoveBondFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("device_name", name);
        bundle.putString("device_address", address);
        bundle.putString("firmware_version", firmwareVersion);
        bundle.putBoolean("device_support_t", supportsT);
        peripheralRemoveMatchFragment.setArguments(bundle);
        return peripheralRemoveMatchFragment;
    }

    /**
     * The empty name and address make getBondState and startDeviceConnect take their type-based
     * path.
     */
    public static RemoveBondFragment newGuideInstance(int type) {
        RemoveBondFragment peripheralRemoveMatchFragment = new RemoveBondFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("device_name", "");
        bundle.putString("device_address", "");
        bundle.putString("firmware_version", "");
        bundle.putBoolean("device_support_t", false);
        bundle.putBoolean("remove_bonde_from_connect_guide", true);
        peripheralRemoveMatchFragment.setArguments(bundle);
        return peripheralRemoveMatchFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_dfu_remove_bond;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mDeviceType = getArguments().getInt("type");
            mFirmwareVersion = getArguments().getString("firmware_version");
            mSupportT = getArguments().getBoolean("device_support_t", false);
            mDeviceName = getArguments().getString("device_name");
            mDeviceAddress = getArguments().getString("device_address");
            // This key must match the spelling used in newGuideInstance; it is false for instances
            // from newInstance.
            removeBondFromConnectGuide = getArguments().getBoolean("remove_bonde_from_connect_guide", false);
        }
        initToolbar(view);
        // Provisional title; setupButton below overwrites it according to the mode.
        titleView.setText(R.string.upgrade_ready);
        mBondStateTv = (TextView) findView(R.id.tv_bond_state);
        mCancelBondBtn = (Button) findView(R.id.btn_cancel_match);
        mBtnSettingTv = (TextView) findView(R.id.btn_go_bluetooth_setting);
        mMatchNoticeTitleTv = (TextView) findView(R.id.tv_notice_1);
        setupButton();
        // enableBluetooth fills mBluetoothAdapter, which the bond checks rely on. registering
        // before startDeviceConnect lets a sticky connect event replace the name and address
        // first, because EventBus delivers sticky events during registration.
        enableBluetooth();
        registerEventBus();
        startDeviceConnect();
    }


    @Override
    public void onResume() {
        // Runs on every resume, including the return from the Bluetooth settings screen or the
        // enable prompt, so the bond state is checked again each time.
        super.onResume();
        //检测是否已解配，并根据情况跳转
        scheduleObserveBond();
    }

    /**
     * After one second, hides the loading message and reads the state. 0 proceeds. 1 only updates
     * the labels. -1 leaves the labels unchanged, because the check has already launched an enable
     * request.
     */
    private void scheduleObserveBond() {
        showLoading(getString(R.string.tips_check_device_bonded), true);
        getHandler().removeCallbacks(mObserveBondTask);
        mObserveBondTask = new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                int state = getBondState();
                //updateBondStateView 更新文案和ui
                updateBondStateView(state);
                if (state == 0) {
                    if (!removeBondFromConnectGuide)
                        DFUScanActivity.start(activity, mDeviceType, mFirmwareVersion, mSupportT);
                    activity.finish();
                }
            }
        };
        getHandler().postDelayed(mObserveBondTask, 1000L);
    }

    /**
     * Only states 1 and 0 change the views; -1 leaves them as they are. setBounds is required
     * because setCompoundDrawables draws with the bounds exactly as set.
     */
    private void updateBondStateView(int state) {
        if (state == 1) {
            mCancelBondBtn.setText(R.string.go_cancel_match);
            mBondStateTv.setText(R.string.bluetooth_bond_state_bonded);
            Drawable drawable = getResources().getDrawable(R.drawable.device_bond_state_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mBondStateTv.setCompoundDrawables(null, null, drawable, null);
        } else if (state == 0) {
            mCancelBondBtn.setText(R.string.next_step);
            mBondStateTv.setText(R.string.bluetooth_bond_state_notbond);
            Drawable drawable = getResources().getDrawable(R.drawable.device_bond_state_green);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mBondStateTv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    //初始按钮点击和文案
    private void setupButton() {
        if (removeBondFromConnectGuide) {
            titleView.setText(R.string.go_cancel_match);
            mMatchNoticeTitleTv.setText(getString(R.string.cancel_connect_desc));
        } else {
            titleView.setText(R.string.upgrade_ready);
            mMatchNoticeTitleTv.setText(getString(R.string.cancel_match_before_update));
        }
        mCancelBondBtn.setOnClickListener(this::onCancelMatchClicked);
        mBtnSettingTv.setOnClickListener(this::onBluetoothSettingClicked);
    }

    private void onCancelMatchClicked(View view) {
        startCancelMatch();
    }

    private void onBluetoothSettingClicked(View view) {
        // startActivity can throw when no app handles the settings action; the failure is
        // swallowed and the tap does nothing.
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * 打开蓝牙
     */
    public void enableBluetooth() {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    /**
     * 获取配对状态
     *
     * @return 1 已配对，0 未配对，-1 蓝牙未开启
     */
    public int getBondState() {
        if (!TextUtils.isEmpty(mDeviceName) && !TextUtils.isEmpty(mDeviceAddress)) {
            return checkBondedByNameAndAddress(mDeviceName, mDeviceAddress);
        } else {
            return checkBondedByType(mDeviceType);
        }
    }

    /**
     * 按名称和地址检查设备是否已配对
     *
     * @param name    设备名称
     * @param address 设备地址
     */
    public int checkBondedByNameAndAddress(String name, String address) {
        if (mBluetoothAdapter != null && (!mBluetoothAdapter.isEnabled())) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return -1;
        }
        Set<BluetoothDevice> paireddevices = mBluetoothAdapter.getBondedDevices();
        if (paireddevices != null && paireddevices.size() > 0) {
            for (BluetoothDevice pairDevice : paireddevices) {
                if (pairDevice != null && TextUtils.equals(pairDevice.getAddress(), address) && TextUtils.equals(pairDevice.getName(), name))
                    return 1;
            }
        }
        return 0;
    }

    /**
     * 检查当前是否被配对连接
     *
     * @param type 设备类型
     */
    public int checkBondedByType(int type) {
        if (mBluetoothAdapter != null && (!mBluetoothAdapter.isEnabled())) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(intent);
            return -1;
        }
        Set<BluetoothDevice> paireddevices = mBluetoothAdapter.getBondedDevices();
        if (paireddevices != null && paireddevices.size() > 0) {
            for (BluetoothDevice pairDevice : paireddevices) {
                if (pairDevice != null && BluetoothUtils.getDeviceType(pairDevice.getName()) == type)
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Uses the exact name and address when both are known; otherwise it matches bonded devices
     * against the model keyword for mDeviceType.
     */
    public void startDeviceConnect() {
        if (!TextUtils.isEmpty(mDeviceName) && !TextUtils.isEmpty(mDeviceAddress)) {
            BluetoothUtils.removeBondByNameAndAddress(activity, mDeviceName, mDeviceAddress);
        } else {
            final String keyword = BluetoothUtils.getModelKeyword(mDeviceType);
            BluetoothUtils.removeBondByNameMatch(activity, keyword);
        }
    }

    /**
     * Refuses while a connection is reported. With Bluetooth off it asks the user and requests it
     * again. With no adapter, it only shows a toast.
     */
    public void startCancelMatch() {
        if (isConnected) {
            ToastUtils.show(getString(R.string.tips_disconnect_device_first));
        } else {
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    ToastUtils.show(getString(R.string.prepare_cancel_match));
                    startDeviceConnect();
                    //1秒后检查解配结果
                    getHandler().postDelayed(() -> {
                        checkUnbondAndProceed();
                    }, 1000L);
                } else {
                    ToastUtils.show(getString(R.string.tips_turnon_bluetooth_try));
                    requestEnableBluetooth();
                }
            } else {
                ToastUtils.show(getString(R.string.tips_not_support_bluetooth));
            }

        }

    }

    /**
     * State 0 goes through scheduleObserveBond, which waits one more second before moving on;
     * state 1 or -1 falls back to restarting Bluetooth.
     */
    private void checkUnbondAndProceed() {
        int state = getBondState();
        if (state == 0) {
            scheduleObserveBond();
        } else {
            restartBluetooth();
        }
    }
    //重启蓝牙流程

    public void restartBluetooth() {
        // Bluetooth is switched off, and the enable request is sent one second later.
        disableBluetooth();
        getHandler().postDelayed(this::requestEnableBluetooth, 1000L);
    }

    public void disableBluetooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
            ToastUtils.show(getString(R.string.tips_bluetooth_closed));
        }
    }

    public void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Polling starts right after the prompt instead of waiting for an activity result.
        startActivityForResult(enableBtIntent, -1);
        waitForBluetoothEnabled();
    }

    /**
     * Re-posts itself every second with no limit until the adapter reports enabled. Example: if
     * Bluetooth is already on at the first check, the removal runs at 0 s, the observe task is
     * posted at 1 s, and it runs its check at about 2 s.
     */
    public void waitForBluetoothEnabled() {
        if (mBluetoothAdapter.isEnabled()) {
            ToastUtils.show(getString(R.string.tips_bluetooth_opened));
            startDeviceConnect();
            getHandler().postDelayed(this::scheduleObserveBond, 1000L);
        } else {
            getHandler().postDelayed(this::waitForBluetoothEnabled, 1000L);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerEventBus in onViewCreated.
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActivityQuitEvent event) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * As a sticky subscriber it also gets the last posted event at registration. A connected event
     * replaces the version, name, address and flag. A disconnected one only clears isConnected and
     * keeps the earlier values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent connectStateEvent = (BluetoothConnectStateEvent) event;
            isConnected = connectStateEvent.connected;
            if (isConnected) {
                this.mFirmwareVersion = connectStateEvent.firmwareVersion;
                this.mDeviceName = connectStateEvent.name;
                this.mDeviceAddress = connectStateEvent.macAddress;
                this.mSupportT = connectStateEvent.supportTOrAutoDfu;
            }
        }
    }
}
