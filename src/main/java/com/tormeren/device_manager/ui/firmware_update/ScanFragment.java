/*
 * Scans for Bluetooth LE devices whose names start with "dfu" for about ten seconds and opens the
 * firmware match screen for the strongest one. Scanning needs Bluetooth to be on and coarse
 * location permission. requestLocationPermission either asks for the permission and then scans, or
 * asks to enable Bluetooth with request code 11101, and onActivityResult re-enters
 * requestLocationPermission when that request succeeds. startScan starts a lifecycle-bound
 * countdown and a low-power scan that reports batches each second. When a batch holds any matching
 * name, the scan stops and the highest-RSSI result goes to FirmwareMatchActivity, after which the
 * activity finishes. If the countdown runs out first, the scan stops and the start button returns.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.BluetoothHelper;
import com.tormeren.BluetoothUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.image.ImageLoader;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.net.SimpleObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanFragment extends BaseToolbarFragment {

    private int mDeviceType;
    private String mFirmwareVersion;

    private TextView noticeTv, timeTv;
    private Button startBn;
    private ImageView gifIv;
    private View scanningLayout;
    private RxPermissions rxPermissions;

    private Disposable countDownDisposable;
    private boolean mSupportTOrAutoDfu = false;

    /**
     * Because startScan sets a report delay, results arrive in batches through onBatchScanResults
     * rather than through onScanResult.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            //无用
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            filterDfuDevices(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    public static ScanFragment newInstance(int type, String firmwareVersion, boolean supportT) {
        ScanFragment scanFragment = new ScanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("firmware_version", firmwareVersion);
        bundle.putBoolean("device_support_t", supportT);
        scanFragment.setArguments(bundle);
        return scanFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_dfu_scan;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rxPermissions = new RxPermissions(this);
        if (getArguments() != null) {
            // -1 when the arguments carry no type; navigateToFirmwareMatch later replaces it with
            // the type derived from the found device's name.
            mDeviceType = getArguments().getInt("type", -1);
            mFirmwareVersion = getArguments().getString("firmware_version");
            mSupportTOrAutoDfu = getArguments().getBoolean("device_support_t", false);
        }
        initToolbar(view);
        titleView.setText(R.string.upgrade_ready);
        noticeTv = (TextView) findView(R.id.tv_notice_1);
        gifIv = (ImageView) findView(R.id.iv_gif);
        timeTv = (TextView) findView(R.id.tv_time);
        scanningLayout = findView(R.id.ll_scanning);
        startBn = (Button) findView(R.id.btn_start_get_device);
        fillButton();
        fillContent();
        // The first scan attempt starts as soon as the view is created, without waiting for a tap.
        requestLocationPermission();
        registerEventBus();
    }

    private void fillButton() {
        startBn.setOnClickListener(this::onStartClicked);
    }

    /**
     * Bonded devices must be unbonded first. Unbonded or Bluetooth-off states go through the
     * permission and enable path. Any other state does nothing.
     */
    private void onStartClicked(View view) {
        int state = BluetoothHelper.getBluetoothState(getContext(), mDeviceType);
        if (state == BluetoothHelper.STATE_BONDED) {
            ToastUtils.show(getString(R.string.cancel_match_before_update));
        } else if (state == BluetoothHelper.STATE_UNBONDED || state == BluetoothHelper.STATE_OFF) {
            requestLocationPermission();
        }
    }

    private void fillContent() {
        // Resource lookups by device type can throw; the exception is reported to Bugly and
        // swallowed, so the screen still opens without the notice or animation.
        try {
            noticeTv.setText(DeviceResources.getDfuNoticeRes(mDeviceType));
            ImageLoader.getInstance().loadResource(this, gifIv, DeviceResources.getDfuGifRes(mDeviceType));
        } catch (Exception e) {
            CrashReport.postCatchedException(e, Thread.currentThread());
            e.printStackTrace();
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, and the lint check for that is suppressed
     * here.
     */
    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        if (BluetoothHelper.isBluetoothEnabled(getContext())) {
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe((Consumer<Boolean>) this::onPermissionResult);
        } else {
            // The result comes back through onActivityResult under request code 11101.
            BluetoothUtils.requestEnableBluetooth(activity, 11101);
        }
    }

    private void onPermissionResult(Boolean permission) {
        if (permission) {
            startScan();
        } else {//无定位权限无法扫描蓝牙
            ToastUtils.show(getString(R.string.location_permission_denied_cant_scan_bluetooth));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        // Stops the scan together with the views so that the callback no longer reports batches.
        stopScan();
    }

    //开启动画和计时器10s
    private void startCountdown() {
        // interval emits 0 to 9, one per second starting at once, and the map turns them into 10
        // down to 1. The label therefore reads "10s" through "1s", and onComplete fires right
        // after the tenth tick, at about 9 s.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(10)
                .map((Function<Long, Long>) aLong -> 10 - aLong)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Long>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        countDownDisposable = disposable;
                        //显示扫描中
                        showScanning();
                    }

                    @Override
                    public void onNext(Long value) {
                        //显示10s倒计时
                        timeTv.setText(String.format("%ss", String.valueOf(value)));
                    }

                    @Override
                    public void onComplete() {
                        // When time runs out without a match, the scan stops and the start button
                        // comes back.
                        stopScan();
                        showStartButton();
                    }
                });

    }

    /**
     * The countdown starts first so the scanning layout shows at once. Stopping the same callback
     * before starting restarts a scan that may already be running.
     */
    private void startScan() {
        startCountdown();
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(mScanCallback);
        // With a 1000 ms report delay and hardware batching turned off, the library gathers the
        // results itself and delivers one batch per second.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .setReportDelay(1000L)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // With an empty filter list every device is reported; name filtering happens in
        // filterDfuDevices.
        final List<ScanFilter> filters = new ArrayList<>();
        scanner.startScan(filters, settings, mScanCallback);
    }

    private void showScanning() {
        startBn.setVisibility(View.GONE);
        scanningLayout.setVisibility(View.VISIBLE);
    }

    private void showStartButton() {
        startBn.setVisibility(View.VISIBLE);
        scanningLayout.setVisibility(View.GONE);
    }

    private void stopScan() {
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(mScanCallback);
    }

    /**
     * Example: names "DfuTarg", "Watch" and null yield only "DfuTarg", because null names are
     * skipped and the check is against the lowercased name.
     */
    private void filterDfuDevices(final List<ScanResult> results) {
        if (results.size() > 0) {
            List<ScanResult> tempList = new ArrayList<>();
            //过滤dfu 设备
            for (ScanResult item : results) {
                String name = item.getDevice().getName();
                if (name != null && name.toLowerCase().startsWith("dfu")) {
                    tempList.add(item);
                }
            }
            if (tempList.size() > 0) {
                onDfuDevicesFound(tempList);
            }
        }
    }

    /**
     * Stops scanning as soon as any match is found and hands the selection to the handler's queue.
     */
    private void onDfuDevicesFound(final List<ScanResult> results) {
        stopScan();
        getHandler().post(() -> selectStrongestDevice(results));
    }

    //选择信号最强
    private void selectStrongestDevice(List list) {
        ScanResult temp = null;
        for (Object object : list) {
            ScanResult sr = (ScanResult) object;
            if (temp == null) temp = sr;
            if (sr.getRssi() > temp.getRssi()) {
                temp = sr;
            }
        }
        if (temp != null) {
            navigateToFirmwareMatch(temp);
        }
    }


    private void navigateToFirmwareMatch(ScanResult temp) {
        // The type derived from the advertised name overrides the type that came in with the
        // arguments.
        mDeviceType = BluetoothUtils.getDeviceType(temp.getDevice().getName());
        FirmwareMatchActivity.start(activity, temp.getDevice().getName(), temp.getDevice().getAddress(), mDeviceType, mFirmwareVersion, mSupportTOrAutoDfu);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the code from requestLocationPermission. Success retries the permission and scan
        // path, and any other result stops scanning and restores the start button.
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocationPermission();
            } else {
                ToastUtils.show(getString(R.string.please_open_bluetooth));
                stopScan();
                showStartButton();
            }
        }
    }


    /**
     * Delivered on the main thread; the null check covers a detached fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActivityQuitEvent event) {
        if (activity != null) {
            activity.finish();
        }
    }
}
