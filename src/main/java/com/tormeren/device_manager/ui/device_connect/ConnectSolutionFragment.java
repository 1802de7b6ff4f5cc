/*
 * Offers the ways to connect a device and routes each choice. The system option asks the host
 * activity, through Callback, to show the device-type selection. The two USB options open web
 * guides, and the brick option opens the brick firmware update route. The fezhi option runs a
 * chain of steps: Bluetooth must be on, coarse location permission must be granted, then a loading
 * dialog appears and a scan request goes to the float provider. Scan results and connection events
 * come back over the event bus.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothScanResultEvent;
import com.tormeren.device_manager.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备连接方式选择
 */
public class ConnectSolutionFragment extends BaseToolbarFragment {

    //设备连接方式选择监听回调
    private Callback listener;
    private TextView systemConnectText;
    private TextView fezhiConnectText;
    private TextView simulatorUsbText;
    private TextView phoneUsbText;
    private TextView brickConnectText;

    private RxPermissions rxPermissions;
    private BluetoothAdapter bluetoothAdapter;

    private LoadingDialog scanDialog;

    public static ConnectSolutionFragment newInstance() {
        return new ConnectSolutionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement Callback, so
        // every host must implement it.
        listener = (Callback) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_connect_solution;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created for each view and bound to this fragment, so permission requests are made
        // through the fragment.
        rxPermissions = new RxPermissions(this);
        initToolbar(view);
        titleView.setText(R.string.select_connect_way);
        systemConnectText = findView(R.id.tv_system_connection);
        fezhiConnectText = findView(R.id.tv_connect_by_fezhi);
        simulatorUsbText = findView(R.id.tv_connect_simulator_usb);
        phoneUsbText = findView(R.id.tv_connect_phone_tablet_usb);
        brickConnectText = findView(R.id.tv_connect_brick);

        setupClickListeners();
        initBluetooth();
        registerEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, which pairs with the registration made in onViewCreated.
        unregisterEventBus();
    }

    private void onSystemConnectClick(View view) {
        listener.showDeviceSelection();
    }

    private void setupClickListeners() {
        systemConnectText.setOnClickListener(this::onSystemConnectClick);
        fezhiConnectText.setOnClickListener(this::onFezhiClick);
        simulatorUsbText.setOnClickListener(ConnectSolutionFragment::openSimulatorUsbGuide);
        phoneUsbText.setOnClickListener(ConnectSolutionFragment::openPhoneUsbGuide);
        brickConnectText.setOnClickListener(ConnectSolutionFragment::openBrickUpdate);
    }

    private void onFezhiClick(View view) {
        requestLocationPermission();
    }

    private static void openSimulatorUsbGuide(View view) {
        ARouter.getInstance().build("/web/main").withString("web_url", "http://www.vendor.example/a/u.php?u=RKpjB7iB95W").navigation();
    }

    private static void openPhoneUsbGuide(View view) {
        ARouter.getInstance().build("/web/main").withString("web_url", "http://www.vendor.example/a/u.php?u=ykW6Ax7620r").navigation();
    }

    private static void openBrickUpdate(View view) {
        ARouter.getInstance().build("/device/firmware_update_brick").navigation();
    }

    private void initBluetooth() {
        // Uses the fragment's activity field, so this must run while the fragment is attached. If
        // there is no Bluetooth system service, the adapter stays null and an error toast is
        // shown.
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        } else {
            ToastUtils.showError(getString(R.string.device_no_bluetooth));
        }
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // Nothing is requested while Bluetooth is off or missing. When the user accepts the enable
        // request, onActivityResult calls this method again.
        if (checkBluetoothEnabled()) {
            // requestEach emits one Permission for each requested name, here exactly one. The
            // returned Disposable is not kept, and the annotation silences the lint check for
            // that.
            rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(permission -> {

                        onPermissionResult(permission);

                    });
        }
    }

    private void onPermissionResult(Permission permission) {
        if (permission.granted) {
            startScan();
        } else {
            ToastUtils.show(getString(R.string.location_permission_denied_cant_scan_bluetooth));
        }
    }

    private void startScan() {
        // A new dialog is created for each scan. dismissScanDialog closes it when a scan result
        // event arrives.
        scanDialog = new LoadingDialog(getActivityContext());
        scanDialog.show();

        requestScanFromProvider();

    }

    private void dismissScanDialog() {
        if (scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }
    }

    private void requestScanFromProvider() {
        // The scan request goes to the provider only when an adapter is present. With no adapter,
        // this call tries to set the adapter up again instead.
        if (bluetoothAdapter == null) {
            initBluetooth();
        } else {
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(activity, "device_scan_request");
        }
    }

    private boolean checkBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // 11101 is the request code that onActivityResult matches. Returning false tells
                // the caller to wait for that result.
                BluetoothUtils.requestEnableBluetooth(getFragment(), 11101);
                return false;
            }
            return true;
        } else {
            ToastUtils.showError(getString(R.string.device_no_bluetooth));
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the Bluetooth enable request is handled. RESULT_OK restarts the
        // permission and scan chain; any other result shows a toast asking the user to turn
        // Bluetooth on.
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocationPermission();
            } else {
                ToastUtils.show(getString(R.string.please_open_bluetooth));
            }
        }
    }


    /**
     * Implemented by the host activity. showDeviceSelection is called when the system connection
     * option is tapped.
     */
    public interface Callback {

        void showDeviceSelection();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothScanResultEvent) {
            dismissScanDialog();
            BluetoothScanResultEvent scanResultEvent = (BluetoothScanResultEvent) event;
            if (scanResultEvent.mScanResultList.size() != 0) {
                ToastUtils.show(activity.getString(R.string.connecting));
            }
            LogHelper.logWithoutTag(scanResultEvent.toString());
        }
        if (event instanceof BluetoothConnectStateEvent) {
            BluetoothConnectStateEvent connectStateEvent = (BluetoothConnectStateEvent) event;
            if (connectStateEvent.connected) {
                activity.finish();
            }
        }
    }
}
