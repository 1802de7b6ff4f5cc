/*
 * Shows the connected device's state on three DeviceManagerView cards (device connection, mapping,
 * keyboard/mouse) above a list of local games. Device state arrives as sticky event-bus events
 * delivered on the main thread. onEvent copies the event fields into this fragment's fields and
 * schedules refreshDeviceState 500 ms later, which reads connected, firmwareVersion, connectMode,
 * connectType, keyboardMouseType and connectedByDriver to choose icons, texts and card visibility.
 * The game list, key-mapping check and full-screen check come from LocalGamePresenter as
 * Observables, subscribed here and bound to the lifecycle. Outgoing device actions go through the
 * "/float/provider" provider's sendAction, and screen changes go through ARouter paths.
 */
package com.tormeren.main.ui.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.BluetoothUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.base.util.FullScreenManager;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.AppLauncher;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameChannelBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DeviceModeEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.DriverConnectRequestEvent;
import com.tormeren.data.event.SocketConnectingEvent;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_local.GameSelectDialog;
import com.tormeren.main.ui.game_local.adapter.LocalGameAdapter;
import com.tormeren.main.ui.main.presenter.GameListContract;
import com.tormeren.main.ui.main.presenter.LocalGamePresenter;
import com.tormeren.main.view.DeviceManagerView;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Implements GameListContract.GameListView so LocalGamePresenter can hand back the Observables
 * that the show* methods subscribe to.
 */
public class DeviceManagerFragment extends BaseFragment2 implements GameListContract.GameListView {

    /**
     * Stays -1 while no device is known: it is reset by showDeviceUnconnected and recomputed from
     * deviceName on each connect-state event. The keyboard/mouse card ignores clicks while it is
     * -1, and values 0, 1 and 2 are tested in refreshDeviceState.
     */
    private int keyboardMouseType = -1;
    /**
     * refreshDeviceState builds mode text only for 2 and 1; any other value leaves the text empty.
     * A value of 1 also makes shouldShowActivation return true on MTK platforms.
     */
    private int connectMode = 2;
    /**
     * Taken from DeviceModeEvent.deviceMode; 1 switches the device icon to the keyboard/mouse one
     * and hides keyboardMouseView.
     */
    private int connectType = 0;
    private DeviceManagerView deviceConnectView;
    private DeviceManagerView mappingView;
    private DeviceManagerView keyboardMouseView;
    private RecyclerView gameListView;
    private GameSelectDialog localGameDialog;
    private LocalGameAdapter localGameAdapter;
    private LocalGamePresenter presenter;
    //设备是否处于已连接状态
    private boolean connected;
    private String deviceName;
    /**
     * Set by DriverConnectEvent; while true the mapping card is hidden and neither 5-second
     * loading timeout clears its spinner.
     */
    private boolean connectedByDriver;
    /**
     * Kept as a field so removeCallbacks receives the same instance that was posted; a new method
     * reference each time would not match and the earlier post would still run.
     */
    private Runnable refreshRunnable = this::refreshDeviceState;
    private Runnable checkBluetoothRunnable = this::requestBluetoothState;
    private String firmwareVersion;
    private CommonDialog mtkFailedDialog;
    /**
     * Counts confirmations of the MTK dialog; it picks that dialog's title, button and notice
     * text. It is reset to 0 when a refresh sees connectMode 2 with a known firmware, and it
     * survives recreation through the saved Bundle.
     */
    private int mtkShowTime = 0;
    //发送了切换驱动模式请求
    private boolean driverRequestPending;

    public static DeviceManagerFragment newInstance() {
        return new DeviceManagerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_device_manager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // State is restored before refreshDeviceState runs, so the first draw after recreation
        // already shows the saved connection instead of the unconnected defaults.
        if (savedInstanceState != null) {
            connected = savedInstanceState.getBoolean("connected");
            deviceName = savedInstanceState.getString("device_name");
            connectMode = savedInstanceState.getInt("connect_mode");
            connectType = savedInstanceState.getInt("connect_type");
            connectedByDriver = savedInstanceState.getBoolean("connected_by_driver");
            firmwareVersion = savedInstanceState.getString("firmware_version");
            mtkShowTime = savedInstanceState.getInt("mtk_show_time", 0);
        }

        presenter = new LocalGamePresenter(this);
        deviceConnectView = (DeviceManagerView) findView(R.id.dmv_device_connect_state);
        mappingView = (DeviceManagerView) findView(R.id.dmv_mapping_state);
        keyboardMouseView = (DeviceManagerView) findView(R.id.dmv_keyboard_mouse_state);
        // Both cards start hidden; refreshDeviceState shows them only when connected with a
        // non-empty firmwareVersion.
        mappingView.setVisibility(View.GONE);
        keyboardMouseView.setVisibility(View.GONE);

        gameListView = (RecyclerView) findView(R.id.rv_game);
        // Starts with no data; showLocalGames fills it each time the presenter emits a list.
        localGameAdapter = new LocalGameAdapter(null);
        gameListView.setNestedScrollingEnabled(false);
        gameListView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        gameListView.setAdapter(localGameAdapter);
        localGameAdapter.setOnItemChildClickListener(this::onItemChildClick);
        localGameAdapter.setOnItemLongClickListener(this::onItemLongClick);

        setupOperateListeners();

        refreshDeviceState();

        // Registered last because sticky events can be delivered during registration, and
        // onEvent(DriverConnectRequestEvent) uses mappingView without a null check.
        registerEventBus();
    }

    /**
     * For an entry whose type is 1, tv_open launches the game by package name unless
     * shouldShowActivation has just queued the MTK dialog. Any other type, like the ll_add view,
     * opens the game picker only when AppLauncher.canAddGame allows it.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final LocalGameBean localGameBean = (LocalGameBean) localGameAdapter.getItem(position);
        if (view.getId() == R.id.tv_more) {
            showCommunityGameDetail(localGameBean);
        } else if (view.getId() == R.id.tv_open) {
            if (localGameBean == null) {
                return;
            }
            if (localGameBean.type == 1) {
                if (!shouldShowActivation()) {
                    AppLauncher.startGame(activity, localGameBean.packageName);
                }
            } else {
                if (AppLauncher.canAddGame(activity)) {
                    showLocalGameDialog();
                }
            }
        } else if (view.getId() == R.id.ll_add) {
            if (AppLauncher.canAddGame(activity)) {
                showLocalGameDialog();
            }
        }
    }

    /**
     * Always returns true so the long press is consumed, then asks for confirmation before
     * deleting the entry's configuration.
     */
    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        LocalGameBean gameBean = (LocalGameBean) localGameAdapter.getItem(position);
        confirmDeleteGame(gameBean);
        return true;
    }

    /**
     * Requests the community category for the entry's package on an IO thread and handles the
     * result on the main thread, bound to the lifecycle. On success it opens
     * "/community/game_detail" with response.data as "game_cat"; on failure it shows the error as
     * a toast. setLoading shows and hides a loading dialog around the call.
     */
    private void showCommunityGameDetail(LocalGameBean localGameBean) {
        ApiClient.getInstance().getRetrofit().create(GameApi.class)
                .getCommunityGameCat(localGameBean.packageName)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityGameCat>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityGameCat> response) {
                        ARouter.getInstance()
                                .build("/community/game_detail")
                                .withSerializable("game_cat", response.data)
                                .navigation();
                    }

                    @Override
                    public void onFailure(String errorMessage, int code) {
                        super.onFailure(errorMessage, code);
                        ToastUtils.show(errorMessage);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (loading) {
                            showLoading(getString(R.string.loading), true);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * 主动请求蓝牙状态
     */
    private void requestBluetoothState() {
        // Posted 1 s after resume or visibility while not connected. Any
        // BluetoothConnectStateEvent, DriverConnectEvent or DeviceModeEvent removes the pending
        // post.
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(getActivityContext(), "remote_action_request_bluetooth_state");
    }

    /**
     * 展示本地游戏弹窗
     */
    private void showLocalGameDialog() {
        // With no fragment manager nothing is shown and localGameDialog keeps its old value. The
        // reference is kept so showLocalGames can dismiss the picker when a new list arrives.
        if (getFragmentManager() != null) {
            localGameDialog = new GameSelectDialog();
            localGameDialog.show(getFragmentManager(), GameSelectDialog.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so games added or removed elsewhere show up when
        // returning.
        presenter.loadLocalGames();
        // The return value is ignored; only the dialog side effect matters. Because
        // showMtkDialogDelayed adds another 100 ms, the dialog appears about 200 ms after resume.
        getHandler().postDelayed(this::shouldShowActivation, 100);
        if (!connected) {
            getHandler().postDelayed(checkBluetoothRunnable, 1000);
        }
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(activity, "remote_action_make_screen_active");
    }

    @Override
    public void onFragmentVisible() {
        // If both this and onResume post the runnable, two requests can be queued. removeCallbacks
        // in onEvent drops all of them.
        super.onFragmentVisible();
        if (!connected) {
            getHandler().postDelayed(checkBluetoothRunnable, 1000);
        }
    }

    /**
     * 已连接且需要时弹出联发科提示框
     *
     * @return true-已弹出提示
     */
    private boolean shouldShowActivation() {
        // Returns true only when connected on an MTK platform and either connectMode is 1 or
        // firmwareVersion is null or empty. For example, connected with mode 2 and firmware "1.0"
        // gives false. Callers use true to cancel launching a game or opening the key test.
        if (connected && CfgValidator.isMtkPlatform()) {
            if (connectMode == 1 || Strings.isNullOrEmpty(firmwareVersion)) {
                showMtkDialogDelayed();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRefreshData() {
        // presenter is created in onViewCreated, so a refresh before that point does nothing.
        // Results return through showKeymappingStatus and showFullScreenStatus.
        if (presenter != null) {
            presenter.checkKeymapping();
            presenter.checkFullScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerEventBus in onViewCreated.
        unregisterEventBus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onViewCreated.
        outState.putBoolean("connected", connected);
        outState.putString("device_name", deviceName);
        outState.putInt("connect_mode", connectMode);
        outState.putInt("connect_type", connectType);
        outState.putBoolean("connected_by_driver", connectedByDriver);
        outState.putString("firmware_version", firmwareVersion);
        outState.putInt("mtk_show_time", mtkShowTime);
    }

    private void setupOperateListeners() {
        // Draws the unconnected defaults first; the refreshDeviceState call that follows in
        // onViewCreated overwrites them when restored state says connected.
        showDeviceUnconnected();
        showMappingInactive();
        showKeyboardMouseUnconnected();
        // Switch opens the mapping-mode screen. Connect opens the key test unless the MTK dialog
        // is queued. Disconnect marks the screen active through the provider before opening the
        // device-connect screen.
        deviceConnectView.setOperateListener(new DeviceManagerView.OperateListener() {
            @Override
            public void onSwitchClick() {
                //切换映射模式
                ARouter.getInstance().build("/device/switch_mapping_mode")
                        .navigation();
            }

            @Override
            public void onConnectClick() {
                //前往按键测试
                if (!shouldShowActivation()) {
                    ARouter.getInstance().build("/device/key_mapping_test_new")
                            .navigation();
                }
            }

            @Override
            public void onDisconnectClick() {
                DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
                provider.sendAction(activity, "remote_action_make_screen_active");
                //前往设备连接页面
                ARouter.getInstance()
                        .build("/device/device_connect_new")
                        .navigation();
            }
        });

        mappingView.setOperateListener(new DeviceManagerView.OperateListener() {
            @Override
            public void onDisconnectClick() {
                // The isLoading guard stops repeated taps from sending duplicate driver requests
                // while the spinner runs. Each accepted tap marks the request pending, sends it
                // and schedules resetLoading after 5 s.
                if (!mappingView.isLoading()) {
                    driverRequestPending = true;
                    DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
                    //发送驱动连接请求
                    provider.sendAction(getActivityContext(), "remote_action_driver_connect_request");
                    mappingView.setLoading(true);
                    mappingView.postDelayed(this::resetLoading, 5000);
                }
            }

            private void resetLoading() {
                // If a DriverConnectEvent set connectedByDriver within the 5 s, the spinner is
                // left alone and the refresh hides the card instead.
                if (!connectedByDriver && mappingView != null) {
                    //5秒后驱动模式仍未连上则取消loading
                    mappingView.setLoading(false);
                }
            }

            @Override
            public void onSwitchClick() {
            }

            @Override
            public void onConnectClick() {
            }
        });

        keyboardMouseView.setOperateListener(new DeviceManagerView.OperateListener() {
            @Override
            public void onDisconnectClick() {
                // -1 means no device, so the tap is ignored. Otherwise the current type is passed
                // as "type" to the keyboard/mouse connect screen.
                if (keyboardMouseType != -1) {
                    //跳转到连接键鼠页面
                    ARouter.getInstance().build("/device/keyboard_mouse_connect")
                            .withInt("type", keyboardMouseType)
                            .navigation();
                }
            }

            @Override
            public void onConnectClick() {
            }

            @Override
            public void onSwitchClick() {
            }
        });
    }

    @Override
    public void showLocalGames(Observable<ArrayList<LocalGameBean>> observable) {
        // Each emission dismisses an open game picker, replaces the adapter data and asks the list
        // to lay out again for the new item count.
        observable.compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new SimpleObserver<ArrayList<LocalGameBean>>() {
                    @Override
                    public void onNext(ArrayList<LocalGameBean> localGameBeans) {
                        handleLocalGames(localGameBeans);
                    }

                    public void handleLocalGames(ArrayList<LocalGameBean> localGameBeans) {
                        if (localGameDialog != null) {
                            localGameDialog.dismiss();
                            localGameDialog = null;
                        }
                        localGameAdapter.setNewData(localGameBeans);
                        gameListView.requestLayout();
                    }
                });
    }


    @Override
    public void showKeymappingStatus(Observable<Boolean> observable) {
        //检查失败时提示读写权限
        observable.compose(bindToLifecycle())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        handleResult(success);
                    }

                    public void handleResult(Boolean success) {
                        super.onNext(success);
                        if (!success) {
                            showReadWritePermissionDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        showReadWritePermissionDialog();
                    }
                });
    }

    @Override
    public void showFullScreenStatus(Observable<Boolean> observable) {
        //检查全面屏的权限
        observable.compose(bindToLifecycle())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isFullScreen) {
                        handleResult(isFullScreen);
                    }

                    public void handleResult(Boolean isFullScreen) {
                        if (isFullScreen) {
                            showFullScreenDialog();
                        }
                    }

                });
    }

    /**
     * 读写权限检查失败的提示对话框
     */
    private void showReadWritePermissionDialog() {
        // Not cancelable, so the only way out is the OK button, which dismisses the dialog and
        // hands off to the app-settings helper.
        new CommonDialog.Builder()
                .setTitle(getString(R.string.read_write_permission_failed))
                .setContent(getString(R.string.read_write_permission_failed_notice))
                .setOkText(getString(R.string.go_to_setting_right_now))
                .setCancelable(false)
                .setOkListener(dialog -> openAppSettings(dialog))
                .show(getFragmentManager(), "read_write_failed");
    }

    private void openAppSettings(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        FloatWindowParamManager.getAppDetailSettingIntent(activity);
    }

    /**
     * 展示全面屏弹窗
     */
    private void showFullScreenDialog() {
        // Not cancelable but closeable. OK goes to the full-screen settings without dismissing the
        // dialog, unlike the permission dialog.
        new CommonDialog.Builder()
                .setTitle(getString(R.string.open_feizhi_full_screen))
                .setContent(getString(R.string.open_feizhi_fullscreen_notice))
                .setIconRes(R.drawable.data_ic_vivo_full_screen_notice)
                .setOkText(getString(R.string.go_to_setting_right_now))
                .setCancelable(false)
                .setCloseable(true)
                .setOkListener(this::openFullScreenSettings)
                .show(getFragmentManager(), "full_screen_dialog");
    }

    private void openFullScreenSettings(android.support.v4.app.DialogFragment dialog) {
        FullScreenManager.jumpToFullScreenSetting(activity);
    }

    private void confirmDeleteGame(LocalGameBean localGameBean) {
        // Cancel only dismisses; confirm dismisses and then deletes, so nothing is removed without
        // an explicit confirm.
        new CommonDialog.Builder()
                .setTitle(getString(R.string.delete_config))
                .setContent(getString(R.string.delete_local_game_config))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .setCancelable(true)
                .setConfirmListener(dialog -> onDeleteConfirmed(localGameBean, dialog))
                .setCancelListener(android.support.v4.app.DialogFragment::dismiss)
                .show(getFragmentManager(), "delete");
    }

    private void onDeleteConfirmed(LocalGameBean localGameBean, android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        deleteGameConfig(localGameBean);
    }


    private void deleteGameConfig(LocalGameBean localGameBean) {
        // The loading dialog is shown before the work starts and is dismissed on either the
        // emitted item or an error. The deletion itself runs off the main thread through
        // applyIo2MainSchedulers.
        showLoading(getString(R.string.deleting), true);
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> deleteLocalGameData(localGameBean, emitter))
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Object>() {

                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }
                });
    }

    /**
     * Always deletes the key configs for the package. The GameBean is removed only when no
     * GameChannelBean row still names that package. For example, a package with two channel rows
     * keeps its GameBean. It emits one item and completes, which is the signal deleteGameConfig
     * waits for.
     */
    private static void deleteLocalGameData(LocalGameBean localGameBean, io.reactivex.ObservableEmitter<Object> emitter) {
        String packageName = localGameBean.packageName;
        //删除按键配置
        ConfigManager.deleteConfigs(packageName);

        //检查该游戏对应的通道数
        List<GameChannelBean> gameChannelBeans = DBManager.getInstance().getBoxStore()
                .boxFor(GameChannelBean.class)
                .query()
                .equal(GameChannelBean_.packageName, packageName)
                .build()
                .find();

        if (gameChannelBeans.size() == 0) {
            //如果对应的通道数为0，则删除游戏本身
            io.objectbox.Box<GameBean> gameBeans = DBManager.getInstance().getBoxStore()
                    .boxFor(GameBean.class);
            GameBean gameBean = gameBeans.query()
                    .equal(GameBean_.packageName, packageName)
                    .build().findFirst();
            // findFirst returns null when no GameBean exists for the package, so there may be
            // nothing to remove.
            if (gameBean != null) {
                gameBeans.remove(gameBean);
            }
        }
        emitter.onNext(new Object());
        emitter.onComplete();
    }

    private void showMtkDialogDelayed() {
        // Without a fragment manager the dialog could not be shown, so nothing is posted.
        if (getFragmentManager() != null) {
            getHandler().postDelayed(this::showMtkFailedDialog, 100);
        }
    }

    private void showMtkFailedDialog() {
        // The post runs 100 ms later, when the fragment may already be detached or hidden, so it
        // is checked again here.
        if (!isAdded() || !isVisible()) {
            return;
        }
        // Stops a second copy when several triggers (resume, connect event, clicks) fire close
        // together.
        if (mtkFailedDialog != null && mtkFailedDialog.isAdded()) {
            LogHelper.logWithoutTag("联发科弹窗已提示，不再弹出提示！！！！！！！");
            return;
        }
        // A null deviceName is passed as "" and the show count picks the notice. A result of -1
        // means no notice, and then no dialog is shown.
        int mtkNoticeRes = BluetoothUtils.getMtkFailedNoticeRes(Strings.nullToEmpty(deviceName), mtkShowTime);
        LogHelper.logWithoutTag("MTKNoticeShowTime:" + mtkShowTime);
        // With mtkShowTime 0 the first dialog uses mtk_failed_dialog and i_know; from the second
        // time on it uses please_check_again and i_already_check.
        int titleRes = mtkShowTime > 0 ? R.string.please_check_again : R.string.mtk_failed_dialog;
        int okRes = mtkShowTime > 0 ? R.string.i_already_check : R.string.i_know;
        if (mtkNoticeRes != -1) {
            mtkFailedDialog = new CommonDialog.Builder()
                    .setTitle(getString(titleRes))
                    .setContent(getString(mtkNoticeRes))
                    .setOkText(getString(okRes))
                    .setOkListener(this::onMtkDialogConfirmed)
                    .setCancelable(false)
                    .build();
            mtkFailedDialog.show(getFragmentManager(), "mtk_failed_dialog");
        }
    }

    /**
     * Increments the count before retrying, so the next dialog uses the "check again" texts.
     */
    private void onMtkDialogConfirmed(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        mtkShowTime++;
        retryMtkCheck();
    }

    private void retryMtkCheck() {
        // Bluetooth is turned off and, 2000 ms later, enabled again through BluetoothUtils, using
        // the application context so a destroyed activity is not needed.
        BluetoothUtils.disableBluetooth(activity.getApplicationContext());
        getHandler().postDelayed(this::reenableBluetooth, 2000);
    }

    private void reenableBluetooth() {
        BluetoothUtils.requestEnableBluetooth(activity.getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        // Each state event cancels the pending Bluetooth poll and debounces the refresh: the
        // earlier post is removed and a new one is posted 500 ms out. For example, a connect event
        // at 0 ms and a mode event at 200 ms give a single refresh at 700 ms using the latest
        // fields.
        if (event instanceof BluetoothConnectStateEvent) {
            getHandler().removeCallbacks(checkBluetoothRunnable);
            LogHelper.logObject("ConnectState:" + event.toString());
            BluetoothConnectStateEvent connectStateEvent = (BluetoothConnectStateEvent) event;
            connected = connectStateEvent.connected;
            deviceName = connectStateEvent.name;
            connectMode = connectStateEvent.connectMode;
            firmwareVersion = connectStateEvent.firmwareVersion;
            keyboardMouseType = BluetoothUtils.getDeviceType(deviceName);
            getHandler().removeCallbacks(refreshRunnable);
            getHandler().postDelayed(refreshRunnable, 500);
            // Checked right away with the new fields rather than waiting for the refresh.
            shouldShowActivation();

        } else if (event instanceof DriverConnectEvent) {
            getHandler().removeCallbacks(checkBluetoothRunnable);
            // In connectMode 1 only keyboardMouseType 0 uses driver state, which matches
            // refreshDeviceState where only type 0 has driver mode text, so other types drop the
            // event.
            if (connectMode == 1 && keyboardMouseType != 0) {
                return;
            }
            LogHelper.logObject(event.toString());
            connectedByDriver = ((DriverConnectEvent) event).connectByDriver;
            getHandler().removeCallbacks(refreshRunnable);
            getHandler().postDelayed(refreshRunnable, 500);
        } else if (event instanceof DeviceModeEvent) {
            getHandler().removeCallbacks(checkBluetoothRunnable);
            LogHelper.logObject(event.toString());
            connectType = ((DeviceModeEvent) event).deviceMode;
            getHandler().removeCallbacks(refreshRunnable);
            getHandler().postDelayed(refreshRunnable, 500);
        } else if (event instanceof SocketConnectingEvent && mappingView != null) {
            // The sticky copy is removed so re-registering does not replay it. The spinner is
            // started on the view's queue and cleared after 5 s unless the driver connected.
            HermesEventBus.getDefault().removeStickyEvent(SocketConnectingEvent.class);
            mappingView.post(this::showMappingLoading);
            //如果5秒没有反应取消loading
            mappingView.postDelayed(this::hideMappingLoading, 5000);
        }
    }

    private void showMappingLoading() {
        mappingView.setLoading(true);
    }

    private void hideMappingLoading() {
        if (!connectedByDriver && mappingView != null) {
            mappingView.setLoading(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DriverConnectRequestEvent event) {
        // Removed so a later registration does not replay it. The event acts only while the
        // spinner runs. When the driver is not active and this fragment sent the request, the
        // pending flag is cleared and the device-mode screen opens with the device name.
        HermesEventBus.getDefault().removeStickyEvent(DriverConnectRequestEvent.class);
        if (mappingView.isLoading()) {
            mappingView.setLoading(false);
            if (!event.active && driverRequestPending) {
                driverRequestPending = false;
                ARouter.getInstance().build("/device/switch_device_mode")
                        .withString("device_name", deviceName)
                        .navigation();
            }
        }
    }

    private void refreshDeviceState() {
        // There are three outcomes. Connected with no firmwareVersion shows "unknown mode" with
        // the last flag false and hides both lower cards. Connected with a firmwareVersion shows
        // the mode text and the cards. Not connected shows the unconnected state.
        if (connected) {
            if (Strings.isNullOrEmpty(firmwareVersion)) {
                int defaultImage = R.drawable.main_ic_device_active;
                // keyboardMouseType 1 or connectType 1 swaps in the keyboard/mouse icon; the same
                // rule is repeated in the firmware branch.
                if (keyboardMouseType == 1 || connectType == 1) {
                    defaultImage = R.drawable.main_ic_keyboard_mouse_active;
                }
                deviceConnectView.updateState(defaultImage,
                        deviceName,
                        getString(R.string.unknow_mode),
                        getString(R.string.key_test),
                        R.drawable.main_down_status_solid,
                        R.color.white, true, true, false);
                //未知模式不显示映射和键鼠
                mappingView.setVisibility(View.GONE);
                keyboardMouseView.setVisibility(View.GONE);
            } else {
                String connectModeText = "";
                int connectStateIcon;
                // Mode 2 shows driver or traditional text. Mode 1 shows the driver variant only
                // for keyboardMouseType 0. For example, mode 1 with type 2 shows t_mapping_mode
                // even when connectedByDriver is true.
                if (connectMode == 2) {
                    //重置联发科提示次数
                    mtkShowTime = 0;
                    connectModeText = getString(connectedByDriver ? R.string.active_already_driver_mode : R.string.traditional_mapping_mode);
                } else if (connectMode == 1) {
                    connectModeText = getString(R.string.t_mapping_mode);
                    if (keyboardMouseType == 0) {
                        connectModeText = getString(connectedByDriver ? R.string.t_mapping_driver_mode : R.string.t_mapping_mode);
                    }
                }
                connectStateIcon = R.drawable.main_ic_device_active;
                if (keyboardMouseType == 1 || connectType == 1) {
                    connectStateIcon = R.drawable.main_ic_keyboard_mouse_active;
                }
                // This value is passed as updateState's last flag and is false on MTK platforms.
                boolean showSwitch = !CfgValidator.isMtkPlatform();
                deviceConnectView.updateState(connectStateIcon,
                        deviceName,
                        connectModeText,
                        getString(R.string.key_test),
                        R.drawable.main_down_status_solid,
                        R.color.white, true, true, showSwitch);

                // connectType 1 hides the card, and connectType 0 with type 1 or 2 shows it. Any
                // other combination leaves the card's visibility as it was.
                if (connectType == 1) {
                    keyboardMouseView.setVisibility(View.GONE);
                } else if (connectType == 0 && (keyboardMouseType == 1 || keyboardMouseType == 2)) {
                    keyboardMouseView.setVisibility(View.VISIBLE);
                }

                // The spinner is stopped before hiding so it is not still running when the card
                // shows again. For example, mode 1 with keyboardMouseType 2 hides the card even
                // without the driver.
                if (connectedByDriver || (connectMode == 1 && keyboardMouseType != 0)) {
                    mappingView.setLoading(false);
                    mappingView.setVisibility(View.GONE);
                } else {
                    mappingView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showDeviceUnconnected();
            // A disconnect also removes the MTK dialog if one was created.
            if (mtkFailedDialog != null) {
                mtkFailedDialog.dismiss();
            }
        }
    }

    private void showDeviceUnconnected() {
        // Resetting to -1 makes the keyboard/mouse card ignore clicks until the next connect-state
        // event sets the type again.
        keyboardMouseType = -1;
        deviceConnectView.updateState(R.drawable.main_ic_device_inactive,
                getString(R.string.device_unconnected),
                getString(R.string.only_tormeren_device_supported),
                getString(R.string.connect_device),
                R.drawable.main_down_status_stroke,
                R.color.colorPrimary, false, true, false);
        //没有连接设备隐藏映射
        mappingView.setVisibility(View.GONE);
        keyboardMouseView.setVisibility(View.GONE);
    }

    private void showKeyboardMouseUnconnected() {
        // Fixed unconnected texts for the keyboard/mouse card; refreshDeviceState only changes
        // this card's visibility and never redraws its content.
        keyboardMouseView.updateState(R.drawable.main_ic_keyboard_mouse_inactive,
                getString(R.string.keyboard_mouse_unconnected),
                getString(R.string.be_computer_after_connected),
                getString(R.string.connected_keyboard_mouse),
                R.drawable.main_down_status_stroke,
                R.color.colorPrimary, false, true, false);
    }

    private void showMappingInactive() {
        // Draws the mapping card's fixed inactive content; refreshDeviceState only changes its
        // visibility and spinner, never this content.
        if (mappingView != null) {
            mappingView.updateState(R.drawable.main_ic_mapping_inactive,
                    getString(R.string.mapping_inactive),
                    getString(R.string.only_mapping_active_can_use_device),
                    getString(R.string.active_mapping),
                    R.drawable.main_down_status_stroke,
                    R.color.colorPrimary, false, true, false);
        }
    }
}
