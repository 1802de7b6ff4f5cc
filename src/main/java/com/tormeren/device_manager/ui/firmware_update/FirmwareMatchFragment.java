/*
 * Shows a Bluetooth device's icon, name and current firmware version, loads the available firmware
 * for its model from the server, and lets the user download the newest entry and continue on the
 * update screen. onViewCreated reads the arguments stored by newInstance, derives productCode, and
 * then loads the list. A successful load fills firmwareList, which the upgrade button (index 0)
 * and the history link both read. A finished download attaches the file to its bean, starts
 * FirmwareUpdateActivity and finishes the host activity. Leaving by the toolbar or back key takes
 * two presses within 2000 ms, and an ActivityQuitEvent finishes the host while the event bus
 * registration lasts.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.BluetoothUtils;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.api.ConfigManager;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.device_manager.DeviceApi;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.adapter.FirmwareInfoAdapter;
import com.tormeren.device_manager.view.FirmwareInfoDialog;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareMatchFragment extends BaseToolbarFragment {


    private TextView historyVersionView;
    private View upgradeLayout;
    private String deviceName;
    private String deviceAddress;
    private int deviceType;
    private ImageView deviceSample;
    private TextView deviceNameView;
    private TextView firmwareVersionView;
    private RecyclerView contentList;
    private Button upgradeButton;
    private FirmwareInfoAdapter firmwareAdapter;
    private View loadingView2;
    private View emptyView2;
    private View errorView2;

    private FirmwareInfoDialog progressDialog;
    private boolean deviceSupportsT;
    private String currentVersion;
    /**
     * Holds the full list from the last load that returned data, and is empty before that. Index 0
     * is taken as the newest firmware by both showFirmwareList and startDownload.
     */
    private ArrayList <FirmwareInfoBean> firmwareList = new ArrayList <> ();
    private String productCode;
    /**
     * Zero means no exit prompt has been shown yet. Otherwise it holds the millisecond time of the
     * last prompt, which the two back handlers compare against a 2000 ms window.
     */
    private long lastBackPressTime = 0;

    /**
     * The bundle keys must match the ones read back in onViewCreated, because the fragment gets
     * all device data only through these arguments.
     */
    public static FirmwareMatchFragment newInstance(String deviceName,
                                                    String deviceAddress,
                                                    int type,
                                                    String version,
                                                    boolean deviceSupportsT) {

        FirmwareMatchFragment fragment = new FirmwareMatchFragment();
        Bundle bundle = new Bundle();

        // 设备名称
        bundle.putString("device_name", deviceName);
        // 设备地址
        bundle.putString("device_address", deviceAddress);
        // 设备类型
        bundle.putInt("type", type);
        // 固件版本
        bundle.putString("firmware_version", version);
        // 是否支持T
        bundle.putBoolean("device_support_t", deviceSupportsT);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_match;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        titleView.setText(R.string.start_upgrade);
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished. When arguments are present, the fields
        // filled here feed showDeviceInfo and loadFirmwareList further down.
        if (null != bundle) {
            // 获取设备名称
            deviceName = bundle.getString("device_name");
            // 获取设备地址
            deviceAddress = bundle.getString("device_address");
            // 获取设备类型
            deviceType = bundle.getInt("type");
            // 获取固件版本
            currentVersion = bundle.getString("firmware_version");
            // 获取支持T
            deviceSupportsT = bundle.getBoolean("device_support_t", false);
            // 获取查询固件所需的型号
            productCode = BluetoothUtils.getDeviceModelName(deviceType, deviceName);
        } else {
            activity.finish();
        }

        deviceSample = (ImageView) findView(R.id.iv_device_sample);
        deviceNameView = (TextView) findView(R.id.tv_device_name);
        firmwareVersionView = (TextView) findView(R.id.tv_firmware_version);
        contentList = (RecyclerView) findView(R.id.rv_content);
        upgradeButton = (Button) findView(R.id.btn_star_update);
        historyVersionView = (TextView) findView(R.id.tv_history_version);
        upgradeLayout = findView(R.id.ll_upgrade);

        firmwareAdapter = new FirmwareInfoAdapter(false);
        // The placeholders take layout params from the list's parent but are not attached (false),
        // because the adapter swaps them in as its empty view.
        loadingView2 = getLayoutInflater().inflate(R.layout.main_layout_view_placeholder_loading, (ViewGroup) contentList.getParent(), false);
        emptyView2 = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_empty, (ViewGroup) contentList.getParent(), false);
        errorView2 = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_error, (ViewGroup) contentList.getParent(), false);
        // Tapping the error or empty placeholder simply runs the load again.
        errorView2.setOnClickListener(v -> onErrorViewClick(v));
        emptyView2.setOnClickListener(v -> onEmptyViewClick(v));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        contentList.setLayoutManager(linearLayoutManager);
        contentList.setHasFixedSize(true);
        contentList.setAdapter(firmwareAdapter);

        // A tap on a whole row does nothing, and only child-view clicks open the update screen.
        firmwareAdapter.setOnItemClickListener((adapter, view1, position) -> { /* ignored. */ });

        firmwareAdapter.setOnItemChildClickListener((adapter, view12, position) -> {
            onFirmwareItemClick(adapter, view12, position);
        });

        // This order matters: showDeviceInfo and loadFirmwareList both read the fields filled from
        // the arguments above, and the list needs productCode.
        showDeviceInfo();
        bindClickListeners();
        loadFirmwareList();
        registerEventBus();
    }

    private void onErrorViewClick(View v) {
        loadFirmwareList();
    }

    private void onEmptyViewClick(View v) {
        loadFirmwareList();
    }

    private void onFirmwareItemClick(BaseQuickAdapter adapter, View view12, int position) {
        // The bean is passed on without a downloaded file, unlike the download path, which sets
        // bean.file first.
        FirmwareInfoBean firmwareInfoBean = (FirmwareInfoBean) adapter.getData().get(position);
        FirmwareUpdateActivity.start(activity, firmwareInfoBean, deviceName, deviceAddress, currentVersion, deviceSupportsT);
        activity.finish();
    }

    private void bindClickListeners() {
        upgradeButton.setOnClickListener(v -> {
            onUpgradeClick(v);
        });
        historyVersionView.setOnClickListener(v -> {
            onHistoryClick(v);
        });
    }

    private void onUpgradeClick(View v) {
        // Disabling stops a second download from starting. resetUpgradeButton enables it again
        // after success or failure.
        upgradeButton.setEnabled(false);
        upgradeButton.setText(R.string.update_immediately_ing);
        showLoading(getString(R.string.firmware_downloading), false);
        // 延时300毫秒后开始下载
        getHandler().postDelayed(() -> startDownload(), 300);
    }

    private void startDownload() {
        // The button can only be reached once showFirmwareList has made the upgrade area visible,
        // and by then the list holds at least one entry.
        FirmwareInfoBean newestFirmware = firmwareList.get(0);
        downloadFirmware(newestFirmware);
    }

    private void onHistoryClick(View v) {
        // Nothing happens until a load has filled the list.
        if (firmwareList.size() > 0) {
            FirmwareHistoryActivity.start(activity, deviceName, deviceAddress, firmwareList, currentVersion, deviceSupportsT);
        }
    }

    private void resetUpgradeButton() {
        upgradeButton.setEnabled(true);
        upgradeButton.setText(R.string.update_immediately);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        // The dialog is dismissed with the view so it does not outlive it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 显示设备信息
     */
    private void showDeviceInfo() {
        // 设备图标
        deviceSample.setImageResource(DeviceResources.getSimpleIconRes(deviceType));
        // 设备名称
        String deviceNameStr = BluetoothUtils.getDeviceDisplayName(deviceType, deviceName);
        deviceNameView.setText(deviceNameStr);
        // 固件版本号
        String firmwareVersionStr = Strings.isNullOrEmpty(currentVersion) ? "--" : "V" + currentVersion;
        firmwareVersionView.setText(String.format("%s%s", getString(R.string.current_firmware_version), firmwareVersionStr));
    }


    private void loadFirmwareList() {
        // The loading placeholder shows while the request runs. It is later replaced by data, the
        // empty view or the error view.
        firmwareAdapter.setEmptyView(loadingView2);

        ApiClient.getInstance()
                .getRetrofit()
                .create(DeviceApi.class)
                .getFirmwares(productCode)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver <BaseResponse <List <FirmwareInfoBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse <List <FirmwareInfoBean>> info) {
                        // Null data and an empty list are handled the same way: an empty
                        // placeholder shows and the upgrade area is hidden.
                        if (null != info.data && info.data.size() > 0) {
                            showFirmwareList(info);
                        } else {
                            firmwareAdapter.setEmptyView(emptyView2);
                            upgradeLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int status) {
                        // Any failure shows the tappable error view, which retries the load, and
                        // hides the upgrade area.
                        firmwareAdapter.setEmptyView(errorView2);
                        upgradeLayout.setVisibility(View.GONE);
                    }
                });
    }

    private void showFirmwareList(BaseResponse <List <FirmwareInfoBean>> response) {
        firmwareList.clear();
        firmwareList.addAll(response.data);

        // The adapter shows only the newest entry, while the full list stays in firmwareList for
        // the history screen.
        List <FirmwareInfoBean> list = new ArrayList <> ();
        list.add(response.data.get(0));
        firmwareAdapter.setNewData(list);
        upgradeLayout.setVisibility(View.VISIBLE);

        // The version is split on "V" and the last piece is kept. For example, "V1.4.0" gives ["",
        // "1.4.0"] and so "1.4.0", while "1.4.0" with no V stays the same.
        String[] split = response.data.get(0).version.split("V");
        String newestVersion = split[split.length - 1];

        // With no current version nothing is compared and the button stays enabled. Otherwise it
        // is grayed out when the newest version equals the current one or
        // CfgValidator.isLowerVersion(newest, current) is true.
        if (!Strings.isNullOrEmpty(currentVersion)) {
            if (newestVersion.equals(currentVersion) || CfgValidator.isLowerVersion(newestVersion, currentVersion)) {
                upgradeButton.setEnabled(false);
                upgradeButton.setText(R.string.current_is_new);
                upgradeButton.setBackgroundResource(R.drawable.bg_button_state_gray);
            }
        }

    }


    private void downloadFirmware(FirmwareInfoBean bean) {

        // The blocking download runs inside Observable.create, so an IOException thrown by
        // emitFirmwareFile reaches onError instead of escaping.
        Observable
                .create((ObservableOnSubscribe <Object>) emitter -> emitFirmwareFile(bean, emitter))
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver <Object>() {
                    @Override
                    public void onNext(Object obj) {
                        handleDownloadedFile((File) obj);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The loading text is updated once the download subscription begins.
                        showLoading(getString(R.string.downloading_firmware), false);
                    }

                    public void handleDownloadedFile(File file) {
                        super.onNext(file);
                        resetUpgradeButton();
                        // Attaching the file lets the update screen use the local copy. Then the
                        // host is finished, so this screen is not returned to.
                        bean.file = file;
                        LogHelper.logWithoutTag("getFirmware onFinish");
                        FirmwareUpdateActivity.start(activity,
                                                     bean,
                                                     deviceName,
                                                     deviceAddress,
                                                     currentVersion,
                                                     deviceSupportsT);
                        activity.finish();
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure restores the button so the user can try the download again, and
                        // a toast reports the error.
                        super.onError(e);
                        LogHelper.logWithoutTag("getFirmware onError");
                        resetUpgradeButton();
                        ToastUtils.show(getString(R.string.tips_frimware_download_err_try));
                        dismissLoading();
                    }
                });
    }

    /**
     * Exactly one value, the downloaded File, is emitted, and then the stream completes, so onNext
     * runs once.
     */
    private static void emitFirmwareFile(FirmwareInfoBean bean, ObservableEmitter emitter) throws IOException {
        emitter.onNext(ConfigManager.downloadFirmware(bean.url));
        emitter.onComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A first press, or one more than 2000 ms after the last prompt, shows a toast and
            // restarts the window. For example, a prompt at t=10000 and a press at 11500 (a gap of
            // 1500) exits, while a press at 12500 (a gap of 2500) prompts again.
            if (0 == lastBackPressTime) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(getString(R.string.exit_upgrade_ui));

                return true;
            } else {
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtils.show(getString(R.string.exit_upgrade_ui));

                    return true;
                } else {
                    activityBackPressed();
                }
            }
        }

        // The selection is reported as handled on every path, including other menu items.
        return true;
    }

    /**
     * 拦截回退按钮事件.
     *
     * @return true, 表示拦截按钮事件.
     */
    @Override
    public boolean onBackPressedIntercept() {
        // This follows the same two-press rule as the toolbar home button. Inside the window it
        // defers to the base class to decide whether to intercept.
        if (0 == lastBackPressTime) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(getString(R.string.exit_upgrade_ui));

            return true;
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(getString(R.string.exit_upgrade_ui));

                return true;
            }
        }

        return super.onBackPressedIntercept();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityQuitEvent event) {
        // The null check skips finishing when no activity reference is held.
        if (null != activity) {
            activity.finish();
        }
    }
}
