/*
 * Runs a Bluetooth firmware upgrade screen. It waits for the device to advertise under a name
 * starting with "dfu", hands the firmware zip to the DFU library's background service, shows that
 * service's progress callbacks in the views, and after success waits for the device to reconnect.
 * Control runs prepareUpgrade, prepareDevice, startScan, then handleScanResults, startUpgrade and
 * launchDfuService; dfuListener then drives the UI, and onDfuCompleted starts the reconnect wait
 * that onEvent and connectFailedTask end. All delays share the base fragment's handler. errorCode
 * carries the failure kind to retryUpgrade, which either scans again here or restarts from
 * DFUScanActivity.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.BluetoothHelper;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.BluetoothUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothBondConnectEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.UpdateFirmwareSuccessEvent;
import com.tormeren.device_manager.R;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FirmwareUpdateFragment extends BaseToolbarFragment {

    /**
     * The bundle keys written here must match the ones onViewCreated reads back. If the arguments
     * are missing, the host activity is finished instead of starting an upgrade.
     */
    public static FirmwareUpdateFragment newInstance(FirmwareInfoBean firmwareInfoBean,
                                                     String deviceName, String deviceAddress,
                                                     String currentFirmwareVersion, boolean supportT) {
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("firmware_info_bean", firmwareInfoBean);
        bundle.putString("device_name", deviceName);
        bundle.putString("device_address", deviceAddress);
        bundle.putString("firmware_version", currentFirmwareVersion);
        bundle.putBoolean("device_support_t", supportT);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_update;
    }

    private FirmwareInfoBean firmwareInfo;
    private boolean supportsT = false;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView stateText;
    private TextView noticeText;
    private TextView questionText;
    private TextView sizeText;
    private TextView nameText;
    private TextView actionButton;
    private ImageView successIcon;
    /**
     * deviceName and deviceAddress are overwritten with the "dfu" advertiser found by the scan.
     * lastDeviceName and lastDeviceAddress keep the values passed in, so device-type checks and
     * bond removal still use the original device.
     */
    private String deviceAddress, deviceName, firmwareVersion, lastDeviceName, lastDeviceAddress;
    /**
     * -1 means no recorded failure. onError stores the library's code, and the scan timeout stores
     * 4096 so that retryUpgrade takes the same route as an error reported with that code.
     */
    private int errorCode = -1;
    private boolean upgradeSucceeded, scanStopped = false;

    /**
     * Each callback rewrites the shared views for its DFU stage. The listener is registered in
     * onViewCreated and unregistered in onDestroyView, so callbacks only arrive while the views
     * exist.
     */
    final private DfuProgressListener dfuListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            progressLayout.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            progressText.setText("0%");
            stateText.setText(R.string.connecting);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            progressLayout.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            stateText.setText(R.string.start_upgrading);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            progressLayout.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            stateText.setText(R.string.booting);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            progressLayout.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            stateText.setText(R.string.validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            progressLayout.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            stateText.setText(R.string.disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            progressLayout.setVisibility(View.GONE);
            stateText.setText(R.string.upgrade_finish);
            progressLayout.setVisibility(View.GONE);
            successIcon.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.finish);
            if (supportsT) {
                if (BluetoothUtils.isApexOrQ1(lastDeviceName)) {
                    noticeText.setText(R.string.upgrade_success_notice_4);
                } else {
                    noticeText.setText(R.string.upgrade_success_notice_3);
                }
            } else {
                if (BluetoothUtils.isApexOrQ1(lastDeviceName)) {
                    noticeText.setText(R.string.upgrade_success_notice_2);
                } else {
                    noticeText.setText(R.string.upgrade_success_notice_1);
                }
            }
            if (BluetoothUtils.getDeviceType(lastDeviceName) == 1) {
                noticeText.setText(R.string.q1_upgrade_success_warn);
                noticeText.setTextColor(getContext().getResources().getColor(R.color.base_color_assist_red));
                ToastUtils.showWithDuration(getString(R.string.q1_upgrade_success_warn), 2000);
            }
            successIcon.setImageResource(R.drawable.device_ic_update_success);
            upgradeSucceeded = true;
            showSuccessActions();
            startReconnectWait();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            progressLayout.setVisibility(View.GONE);
            successIcon.setVisibility(View.VISIBLE);
            successIcon.setImageResource(R.drawable.device_ic_update_failed);
            stateText.setText(R.string.upgrade_cancel);
            upgradeSucceeded = false;
            showRetryButton();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            stateText.setText(R.string.upgrading);
            successIcon.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            noticeText.setText("");
            // Formats with a fixed locale, so 42 shows as "42%" whatever the device's default
            // locale is.
            progressText.setText(String.format(Locale.CHINA, "%d%%", percent));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            stateText.setText(R.string.upgrade_error);
            errorCode = error;
            if (error == 4096) {
                noticeText.setText(R.string.upgrade_error_notice);
            } else {
                noticeText.setText(message);
            }
            questionText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            successIcon.setVisibility(View.VISIBLE);
            successIcon.setImageResource(R.drawable.device_ic_update_failed);
            showRetryButton();
        }
    };

    /**
     * True only until the first scan timeout. prepareUpgrade never resets it, so every later scan,
     * including one started by a retry, gets the 8 s window, and a single timeout then reports the
     * error.
     */
    private boolean firstScan = true;
    private Runnable scanTimeoutTask = new Runnable() {
        // On the first timeout it scans once more without showing anything. On a later timeout it
        // shows the failure with errorCode 4096. For example, no match within 3 s leads to a
        // second scan, and no match within the next 8 s shows the error screen.
        @Override
        public void run() {
            cancelScan();
            if (firstScan) {
                firstScan = false;
                startScan();
            } else if (!scanStopped) {
                stateText.setText(R.string.upgrade_error);
                errorCode = 4096;
                noticeText.setText(R.string.upgrade_error_notice_2);
                noticeText.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                successIcon.setVisibility(View.VISIBLE);
                successIcon.setImageResource(R.drawable.device_ic_update_failed);
                showRetryButton();
            }
        }
    };

    /**
     * Because startScan sets a report delay, results arrive batched through onBatchScanResults;
     * the per-result and failure callbacks are left empty.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            handleScanResults(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
        }

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        registerEventBus();
        titleView.setText(R.string.bluetooth_firmware_update);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        if (getArguments() != null) {
            firmwareInfo = (FirmwareInfoBean) getArguments().getSerializable("firmware_info_bean");
            deviceName = getArguments().getString("device_name");
            deviceAddress = getArguments().getString("device_address");
            firmwareVersion = getArguments().getString("firmware_version");
            supportsT = getArguments().getBoolean("device_support_t", false);
            lastDeviceName = deviceName;
            lastDeviceAddress = deviceAddress;
            successIcon = (ImageView) findView(R.id.iv_success);
            progressLayout = (RelativeLayout) findView(R.id.rl_progress);
            progressBar = (ProgressBar) findView(R.id.pb_update_loading);
            progressText = (TextView) findView(R.id.tv_progress);
            stateText = (TextView) findView(R.id.tv_state);
            noticeText = (TextView) findView(R.id.tv_notice);
            sizeText = (TextView) findView(R.id.tv_firmware_size);
            nameText = (TextView) findView(R.id.tv_firmware_name);
            actionButton = (TextView) findView(R.id.tv_back_or_reinstall);
            questionText = (TextView) findView(R.id.tv_question);
            DfuServiceListenerHelper.registerProgressListener(activity, dfuListener);
            setupListeners();
            showFirmwareName();
            prepareUpgrade();
        } else {
            activity.finish();
        }
    }

    /**
     * Navigates through ARouter to the web route with a fixed link for upgrade help. It is bound
     * to the question text.
     */
    static private void openWebPage(View view) {
        // 跳转到网页
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://data.vendor.example/api/web/link?u=1538030811")
                .navigation();
    }

    private void setupListeners() {
        questionText.setOnClickListener(FirmwareUpdateFragment::openWebPage);
    }

    private void prepareUpgrade() {
        // If Bluetooth is off, request code 11101 is used to ask the user to enable it.
        // onActivityResult calls this method again when the user agrees.
        if (!BluetoothHelper.isBluetoothEnabled(getContext())) {
            BluetoothUtils.requestEnableBluetooth(getFragment(), 11101);
            return;
        }
        // These resets clear the state left by a previous error, so a retry starts from the
        // preparing view.
        scanStopped = false;
        errorCode = -1;
        stateText.setText(R.string.preparing);
        actionButton.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        noticeText.setVisibility(View.INVISIBLE);
        progressText.setText(String.format(Locale.CHINA, "%d%%", 0));
        questionText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        prepareDevice();
    }

    private void prepareDevice() {
        if (supportsT) {
            // With supportsT, the command bytes are sent through the provider route first.
            // Scanning then begins 1 s later instead of immediately.
            byte[] sendBytes = getCommandBytes();
            ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                    .navigation()).sendAction(getContext(),
                    "remote_action_by_bluetooch_send_byte_array",
                    "byte_array", sendBytes);
            getHandler().postDelayed(() -> startScan(), 1 * 1000);
        } else {
            startScan();
        }
    }

    private void startScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Low-power mode with a 1000 ms report delay means matches are delivered in batches about
        // once a second, not one by one.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // The filter list is empty, so every advertiser is reported and the name match happens in
        // handleScanResults.
        final List<ScanFilter> filters = new ArrayList<>();

        scanner.startScan(filters, settings, scanCallback);
        // The first scan gets a 3 s timeout; any later one gets 8 s.
        if (firstScan) {
            getHandler().postDelayed(scanTimeoutTask, 3 * 1000);
        } else {
            getHandler().postDelayed(scanTimeoutTask, 8 * 1000);
        }
    }

    private void stopScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(scanCallback);
    }

    private void cancelScan() {
        stopScan();
        // Removing all callbacks with a null token drops every pending task on the shared handler,
        // not only the scan timeout. This includes a delayed scan start or reconnect timeout that
        // is still waiting.
        getHandler().removeCallbacksAndMessages(null);
    }

    private void handleScanResults(final List<ScanResult> results) {
        // The first result whose name, case-insensitively, starts with "dfu" and has an RSSI of at
        // least -85 dBm is used. For example, "DfuTarg" at -70 matches, while at -90 it is
        // skipped. A null name counts as empty, so it never matches.
        List<ScanResult> resultsList = Lists.newArrayList(results);
        if (resultsList.size() > 0) {
            for (ScanResult scanResult : resultsList) {
                LogHelper.logMessage("handleScanResult:" + scanResult.getDevice().getName());
                if (Strings.nullToEmpty(scanResult.getDevice().getName()).toLowerCase().startsWith("dfu")) {
                    if (scanResult.getRssi() >= -85) {
                        // The scan is cancelled before the upgrade starts, so the pending timeout
                        // cannot report an error during the upgrade. The loop also breaks, so a
                        // later entry in the batch cannot start a second one.
                        cancelScan();
                        deviceName = scanResult.getDevice().getName();
                        deviceAddress = scanResult.getDevice().getAddress();
                        startUpgrade(firmwareInfo.file);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        unregisterEventBus();
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onBackPressedIntercept() {
        if (isDfuServiceRunning()) {
            if (lastBackPressTime == 0) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(getString(R.string.exit_upgrade_ui));
                return true;
            }
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(getString(R.string.exit_upgrade_ui));
                return true;
            }
        }
        return super.onBackPressedIntercept();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DfuServiceListenerHelper.unregisterProgressListener(activity, dfuListener);
    }

    private void showFirmwareName() {
        nameText.setText(firmwareInfo.title);
    }

    /**
     * If the original address is still bonded, the bond is removed and the service launches 1 s
     * later. Otherwise it launches at once.
     */
    private void startUpgrade(final File file) {
        stateText.setText(R.string.start_upgrading);
        if (sizeText == null) return;
        // Returns early if the size view was never bound, in which case no upgrade is launched.
        sizeText.setText(com.blankj.utilcode.util.FileUtils.getSize(file));
        if (BluetoothUtils.isDeviceBonded(activity, lastDeviceAddress)) {
            BluetoothUtils.removeBondByAddress(activity, lastDeviceAddress);
            getHandler().postDelayed(() -> {
                startUpgradeAfterDelay(file);
            }, 1 * 1000);
        } else {
            launchDfuService(file);
        }
    }

    private void startUpgradeAfterDelay(final File file) {
        launchDfuService(file);
    }

    private void launchDfuService(final File file) {
        // On Android O and later, the library's notification channel is created before the service
        // is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(getActivityContext());
        }
        // The initiator targets the scanned "dfu" address and does not keep the bond. Its
        // notification is disabled, and a packet-receipt notification is requested every 12
        // packets.
        final DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setForceDfu(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12);
        starter.setZip(Uri.fromFile(file));
        starter.start(activity, DfuService.class);
        progressLayout.setVisibility(View.VISIBLE);
        noticeText.setText("");
        noticeText.setVisibility(View.VISIBLE);
    }

    private void showSuccessActions() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this::onFinishClicked);
    }

    private void onFinishClicked(View v) {
        finishWithEvents();
    }

    /**
     * Posts the success and quit events across processes through HermesEventBus, then finishes the
     * host activity. Both the Finish button and a successful reconnect end here.
     */
    private void finishWithEvents() {
        HermesEventBus.getDefault().post(new UpdateFirmwareSuccessEvent());
        HermesEventBus.getDefault().post(new ActivityQuitEvent());
        activity.finish();
    }

    private void showRetryButton() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.retry);
        actionButton.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        retryUpgrade();
    }

    private void retryUpgrade() {
        // With error 4096, from the library or from the scan timeout, the flow restarts in
        // DFUScanActivity and this screen closes. Any other error re-runs prepareUpgrade here.
        if (errorCode == 4096) {
            DFUScanActivity.start(activity, BluetoothUtils.getDeviceType(deviceName), firmwareVersion, supportsT);
            activity.finish();
        } else {
            prepareUpgrade();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) prepareUpgrade();
            else ToastUtils.show(getString(R.string.please_open_bluetooth));
        }
    }

    private boolean isDfuServiceRunning() {
        // Checks whether DfuService appears in the running-service list, matching by class name.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fixed four-byte command sent before scanning when supportsT is set. A new array is
     * returned on each call.
     */
    public byte[] getCommandBytes() {
        return new byte[]{0x13, 0x02, 0x00, 0x00};
    }


    //0:空闲
    //2:重连等待中
    private int reconnectState = 0;

    /**
     * Marks the reconnect wait, asks the provider to scan for the device for up to 15 s, and shows
     * a non-cancelable loading view. connectFailedTask ends the wait if nothing succeeds within
     * those 15 s.
     */
    private void startReconnectWait() {
        reconnectState = 2;
        ((DeviceBaseProvider) ARouter.getInstance().build("/float/provider")
                .navigation()).sendAction(activity,
                "device_scan_request_reconnect",
                "reconnect_scan_time_limit", 15 * 1000);
        showLoading(getString(R.string.start_scaning), false);
        getHandler().postDelayed(connectFailedTask, 15 * 1000);
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothBondConnectEvent) { //设备开机 配对连接状态
            BluetoothBondConnectEvent e = (BluetoothBondConnectEvent) event;
            // While connecting, the failure timer restarts at 10 s. On state 2 the pending timer
            // is replaced by an immediate run, so the failure handling runs only once.
            if (e.state == 0) { //连接中
                getHandler().removeCallbacks(connectFailedTask);
                showLoading(getString(R.string.connecting), false);
                getHandler().postDelayed(connectFailedTask, 10 * 1000);
            } else if (e.state == 2) { //连接失败
                getHandler().removeCallbacks(connectFailedTask);
                getHandler().post(connectFailedTask);
            }
        } else if (event instanceof BluetoothConnectStateEvent) { //连接状态
            BluetoothConnectStateEvent e = (BluetoothConnectStateEvent) event;
            // Connect events count only during the reconnect wait. This stops a stale sticky event
            // from closing the screen before an upgrade has finished.
            if (reconnectState == 2 && e.connected) { // 搜索重连成功
                dismissLoading();
                ToastUtils.show(getString(R.string.device_connect_success));
                getHandler().removeCallbacks(connectFailedTask);
                finishWithEvents();
                if (BluetoothUtils.getDeviceType(lastDeviceName) == 1) {
                    ToastUtils.showWithDuration(getString(R.string.q1_upgrade_success_warn), 2000);
                }
            }
        }
    }

    public Runnable connectFailedTask = () -> onReconnectTimeout();

    /**
     * reconnectState stays 2 here, so if a connection is reported after the timeout it still
     * finishes the screen through onEvent.
     */
    private void onReconnectTimeout() {
        dismissLoading();
        ToastUtils.show(getString(R.string.if_connect_failed_go_to_connect_guide));
        if (BluetoothUtils.getDeviceType(lastDeviceName) == 1) {
            ToastUtils.showWithDuration(getString(R.string.q1_upgrade_success_warn), 2000);
        }
    }
}
