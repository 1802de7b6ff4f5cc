/*
 * Lists the device types to connect in a grid and offers other connection methods in a drop-down,
 * while a Bluetooth scan runs whenever the fragment is resumed. Picking a grid item, choosing USB
 * or a reported connection each goes back to the host activity through ConnectTypeListener. The
 * Feizhi entry follows its own chain: Bluetooth on (request 11102), coarse location granted, then
 * a loading dialog and a scan request with connection_type false. Bond and connect events from the
 * event bus drive a loading dialog and a ten-second timeout hint.
 */
package com.tormeren.device_manager.ui.device_connect.connect_new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothHelper;
import com.tormeren.BluetoothUtils;
import com.tormeren.apex_space.util.ImageRotator;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.device_connect.DeviceItem;
import com.tormeren.device_manager.ui.device_connect.adapter.DeviceListAdapter;
import com.tormeren.device_manager.view.GridViewForScrollView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectTypeFragment extends BaseToolbarFragment {
    private List<DeviceItem> items = new ArrayList<>();
    private RxPermissions rxPermissions;
    private DeviceListAdapter typeAdapter;
    private LinearLayout arrowLayout;
    private ImageView arrowIcon;
    private GridViewForScrollView gridView;
    private ConnectTypeListener listener;
    /**
     * Only the 11103 scan path checks this flag; the Feizhi path with 11102 asks every time.
     */
    private boolean bluetoothEnableDeclined;

    public static ConnectTypeFragment newInstance() {
        return new ConnectTypeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConnectTypeListener, or the cast throws
        // ClassCastException.
        listener = (ConnectTypeListener) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_connection_type_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rxPermissions = new RxPermissions(this);
        initToolbar(view);
        arrowLayout = findView(R.id.ll_connection_arrow_layout);
        arrowIcon = findView(R.id.iv_arrow);
        gridView = findView(R.id.gv_grid_view);
        registerEventBus();
        arrowLayout.setOnClickListener(this::onArrowClick);
        initConnectionList();
    }

    /**
     * The arrow turns before the popup opens; the popup's dismiss listener turns it back through
     * showArrow.
     */
    private void onArrowClick(View v) {
        //显示动画
        hideArrow();
        //弹窗
        showConnectionTypePopup(arrowLayout);
    }

    public void hideArrow() {
        ImageRotator.rotateImage(arrowIcon, false);
    }

    public void showArrow() {
        ImageRotator.rotateImage(arrowIcon, true);
    }

    private void showConnectionTypePopup(View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_window_connection_type, null);
        AutoUtils.auto(view);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView feiziText = view.findViewById(R.id.tv_connection_by_fei);
        TextView usbText = view.findViewById(R.id.tv_connection_by_usb);

        feiziText.setOnClickListener(v -> onFeizhiTypeClick(popupWindow, v));
        usbText.setOnClickListener(v -> onUsbTypeClick(popupWindow, v));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        popupWindow.showAsDropDown(anchor, 0, 0);
        // Set after showAsDropDown, so it fires whenever this popup is later dismissed, by either
        // entry or otherwise.
        popupWindow.setOnDismissListener(this::showArrow);
    }

    private void onFeizhiTypeClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        requestLocationForFeizhi();
    }

    private void onUsbTypeClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        // Only the popup is closed here; the USB screen is left to the host.
        listener.onUsbConnectRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs the scan flow 100 ms after each resume, on the UI handler; onPause stops the scan.
        getUiHandler().postDelayed(this::requestLocationForScan, 100L);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopDeviceScan();
    }

    private void initConnectionList() {
        titleView.setText(R.string.connect_guide);
        // Cleared so a recreated view does not append the entries a second time.
        if (items != null) {
            items.clear();
        }
        //连接类型列表除去最后一项
        for (int i = 0; i < DeviceResources.DEVICE_ICONS.length - 1; i++) {
            DeviceItem item = new DeviceItem();
            item.setIconRes(DeviceResources.DEVICE_ICONS[i]);
            item.setNameRes(DeviceResources.DEVICE_NAMES[i]);
            items.add(item);
        }

        typeAdapter = new DeviceListAdapter(activity, items);
        gridView.setAdapter(typeAdapter);
        gridView.setOnItemClickListener(this::onTypeItemClick);
    }

    private void onTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid index matches the DEVICE_ICONS index, since items are built in that order.
        listener.onTypeSelected(position);
    }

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

        // When Bluetooth is off, asks with 11103 unless the user already refused, and returns;
        // onActivityResult starts the scan on RESULT_OK.
        if (bluetoothState == BluetoothHelper.STATE_OFF) {
            if (!bluetoothEnableDeclined) {
                BluetoothUtils.requestEnableBluetooth(getFragment(), 11103);
            }
            return;
        }
        bluetoothEnableDeclined = false;
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(aBoolean -> {
                    //申请的权限全部允许
                    if (aBoolean) {
                        startScan();
                    } else {
                        //只要有一个权限被拒绝，就会执行
                        ToastUtils.show(getString(R.string.location_permission_denied_cant_scan_bluetooth));
                    }

                });
    }

    private void startScan() {
        // Cleared at each scan start and filled from a bond event with state 0.
        address = "";
        DeviceBaseProvider baseProvider = (DeviceBaseProvider) ARouter
                .getInstance()
                .build("/float/provider")
                .navigation();
        baseProvider.sendAction(activity, "device_scan_request", "connection_type", true);
    }

    @SuppressLint("CheckResult")
    private void requestLocationForFeizhi() {
        int bluetoothState = BluetoothHelper.getBluetoothState(getContext(), -1);
        if (bluetoothState == BluetoothHelper.STATE_UNSUPPORTED) {
            ToastUtils.show(getString(R.string.your_device_not_support));
            return;
        }

        if (bluetoothState == BluetoothHelper.STATE_OFF) {
            // On RESULT_OK, onActivityResult calls this method again, which passes the off check
            // and goes on to the permission.
            BluetoothUtils.requestEnableBluetooth(getFragment(), 11102);
            return;
        }
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(aBoolean -> {
                    //申请的权限全部允许
                    if (aBoolean) {
                        startFeizhiConnecting();
                    } else {
                        //只要有一个权限被拒绝，就会执行
                        ToastUtils.show(getString(R.string.location_permission_denied_cant_scan_bluetooth));
                    }
                });
    }

    private void startFeizhiConnecting() {
        showLoading(getString(R.string.feizhi_connecting_wait), true);
        requestFeizhiScan();
    }

    private void requestFeizhiScan() {
        DeviceBaseProvider baseProvider = (DeviceBaseProvider) ARouter
                .getInstance()
                .build("/float/provider")
                .navigation();
        // Sends false for connection_type, where the ordinary scan sends true.
        baseProvider.sendAction(activity, "device_scan_request", "connection_type", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips handling once the fragment is detached from its activity.
        if (isDetached()) {
            return;
        }
        //如果返回码是成功，继续走下一步。
        if (requestCode == 11102) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocationForFeizhi();
            } else {
                ToastUtils.show(getString(R.string.please_open_bluetooth));
            }
        }
        if (requestCode == 11103) {
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else {
                bluetoothEnableDeclined = true;
                ToastUtils.show(getString(R.string.please_open_bluetooth));
            }
        }
    }

    /**
     * Sticky, so on registration the last sticky event of this type is delivered at once. Every
     * connect state event dismisses loading, whether connected or not; bond state 0 arms the
     * ten-second timeout after clearing any pending one, and state 2 runs it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothConnectStateEvent) {
            if (((BluetoothConnectStateEvent) event).connected) {
                getHandler().removeCallbacks(connectTimeoutTask);
                listener.onDeviceConnected();
            }
            dismissLoading();
        } else if (event instanceof BluetoothBondConnectEvent) {
            if (((BluetoothBondConnectEvent) event).state == 0) {
                getHandler().removeCallbacks(connectTimeoutTask);
                showLoading(getString(R.string.connecting), true);
                getHandler().postDelayed(connectTimeoutTask, 10000);
                address = ((BluetoothBondConnectEvent) event).address;
            } else if (((BluetoothBondConnectEvent) event).state == 2) {
                getHandler().removeCallbacks(connectTimeoutTask);
                getHandler().post(connectTimeoutTask);
            }
        }
    }

    public String address = "";
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the pending timeout.
     */
    public Runnable connectTimeoutTask = this::onConnectTimeout;

    private void onConnectTimeout() {
        dismissLoading();
        ToastUtils.show(getString(R.string.if_connected_failed_please_cancel_match_or_toggle_bluetooth));
    }

    /**
     * Implemented by the host activity: USB chosen in the popup, a device reported connected, or a
     * grid index picked.
     */
    public interface ConnectTypeListener {
        void onUsbConnectRequested();

        void onDeviceConnected();

        void onTypeSelected(int position);
    }
}
