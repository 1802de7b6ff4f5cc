/*
 * Drives the account tab: it shows login state, opens login, profile, message, web and about
 * screens, and runs the app's self-update flow. onViewCreated looks up the views, fills in the
 * user info, binds the click handlers, registers for events and starts a silent update check. A
 * check that finds a newer version stores it in updateInfo and may show a forced or optional
 * update dialog, which leads to startDownload. Download progress and results return as
 * DownloadTaskEvent on the main thread and are matched against updateInfo.apk_url before the
 * loading text changes or the package is installed. Login changes arrive as events and redraw the
 * header.
 */
package com.tormeren.main.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.download.DownloadEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.base.util.IntentUtil;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.bean.RequestDownloadBean;
import com.tormeren.data.bean.UnreadMessageBean;
import com.tormeren.data.bean.UpdateInfoBean;
import com.tormeren.data.event.DownloadTaskEvent;
import com.tormeren.data.event.ExitAppEvent;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.ui.about.AboutActivity;
import com.tormeren.main.ui.user.ProfileNewActivity;
import com.tormeren.main.view.OperateView;
import com.tormeren.main.view.UpdateDialog;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class MainAccountFragment extends BaseToolbarFragment {

    private CircleImageView avatarView;
    private LinearLayout loginRegisterLayout;
    private TextView loginText;
    private TextView registerText;
    private TextView usernameText;
    private OperateView detectUpdateView;
    private OperateView aboutView;
    private OperateView customerServiceView;
    private OperateView productView;
    private OperateView floatTestView;
    private OperateView logView;
    private OperateView myMessageView;
    private OperateView myZanView;
    private OperateView readDeviceConfigView;

    /**
     * Holds the currently shown update dialog so that a later check can dismiss it before building
     * a new one.
     */
    private UpdateDialog updateDialog;
    private boolean forceUpdate;
    /**
     * Holds the last non-null update answer from the server. startDownload, the download event
     * handler and onDownloadError all read it, and it stays null until the first successful check.
     */
    private UpdateInfoBean updateInfo;
    private RequestDownloadBean downloadBean;
    /**
     * Stays null until startDownload runs. Until then, progress text falls back to the raw float
     * string.
     */
    private DecimalFormat percentFormat;

    private RxPermissions permissionHelper;

    public static MainAccountFragment newInstance() {

        MainAccountFragment fragment = new MainAccountFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main_account;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // RxPermissions is built from this fragment while the fragment is attached, here in
        // onViewCreated.
        permissionHelper = new RxPermissions(this);
        avatarView = findView(R.id.civ_avatar);
        loginRegisterLayout = findView(R.id.ll_login_register);
        loginText = findView(R.id.tv_login);
        registerText = findView(R.id.tv_register);
        usernameText = findView(R.id.tv_username);
        myMessageView = findView(R.id.ov_my_message);
        myZanView = findView(R.id.ov_my_zan);
        detectUpdateView = findView(R.id.ov_detect_update);
        productView = findView(R.id.ov_product);
        aboutView = findView(R.id.ov_about);
        // The exit entry is wired here directly, while all other click handlers are attached in
        // bindClickListeners.
        findView(R.id.ov_exit).setOnClickListener(this::onExitClick);
        floatTestView=findView(R.id.ov_float_test);
        customerServiceView = findView(R.id.ov_customer_service);
        logView = findView(R.id.ov_log);
        readDeviceConfigView = findView(R.id.ov_read_device_config);
        // The view lookups above must finish first, since refreshUserInfo and bindClickListeners
        // dereference those fields. The handlers are unregistered again in onDestroy.
        refreshUserInfo();
        bindClickListeners();
        registerEventBus();

        // manual is false here, so no loading indicator or "already latest" toast appears. A
        // dialog only appears if an update exists and the server does not mark it as silent.
        checkUpdate(false);
    }

    private void onExitClick(View view) {
        showLeaveDialog();
    }

    /**
     * Toggles the header between the username view and the login/register links. It also reloads
     * the avatar, and it runs again on every FZAccountLoginChangeEvent.
     */
    private void refreshUserInfo() {
        RequestOptions placeHolderOptions = new RequestOptions().placeholder(R.drawable.main_ic_default_avatar);
        if (UserManager.getInstance().isLoggedIn()) {
            loginRegisterLayout.setVisibility(View.GONE);
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText(UserManager.getInstance().getAccount().username);
            Glide.with(this).applyDefaultRequestOptions(placeHolderOptions).load(UserManager.getInstance().getAccount().avatar).into(avatarView);
        } else {
            loginRegisterLayout.setVisibility(View.VISIBLE);
            usernameText.setVisibility(View.GONE);
            // Starting a new Glide request into the same view replaces any earlier avatar request,
            // so the previous account's picture is not kept after logout.
            Glide.with(this).applyDefaultRequestOptions(placeHolderOptions).load("").into(avatarView);
        }
    }

    /**
     * Runs the request on an IO thread and delivers it on the main thread. bindToLifecycle drops
     * the subscription when the fragment's lifecycle ends, so the callback does not touch views
     * after teardown.
     */
    private void loadUnreadMessage() {
        ApiClient
                .getInstance()
                .getRetrofit()
                .create(GameApi.class)
                .getUnreadMessage(UserManager.getInstance().getUserId())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UnreadMessageBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<UnreadMessageBean> response) {
                        // The total unread count becomes the badge on the message entry, and
                        // response.data is used without a null check.
                        myMessageView.setMessageNotice(response.data.getTotal());
                    }
                });
    }

    /**
     * The unread count is refreshed on every resume, but only for a logged-in user, so returning
     * from the message screen updates the badge.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLoggedIn()) {
            loadUnreadMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void bindClickListeners() {
        // Handlers that need no fragment state are static method references, and the others are
        // bound to this instance.
        loginText.setOnClickListener(MainAccountFragment::onLoginClick);
        registerText.setOnClickListener(MainAccountFragment::onRegisterClick);
        detectUpdateView.setOnClickListener(this::onDetectUpdateClick);
        productView.setOnClickListener(this::onProductClick);
        aboutView.setOnClickListener(this::onAboutClick);
        // This first shows the installed version name. handleUpdateInfo later overwrites it with
        // the latest version text when an update exists.
        detectUpdateView.setNotice(String.format(getString(R.string.current_version_), com.blankj.utilcode.util.AppUtils.getAppVersionName()));
        avatarView.setOnClickListener(this::onAvatarClick);
        floatTestView.setOnClickListener(this::onFloatTestClick);
        customerServiceView.setOnClickListener(MainAccountFragment::onCustomerServiceClick);
        logView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showError("todo...");
            }
        });
        myMessageView.setOnClickListener(this::onMyMessageClick);
        myZanView.reset();
        myZanView.setOnClickListener(this::onMyZanClick);
    }

    private static void onLoginClick(View view) {
        ARouter.getInstance().build("/login/login").navigation();
    }

    private static void onRegisterClick(View view) {
        ARouter.getInstance().build("/login/register").navigation();
    }

    private void onDetectUpdateClick(View view) {
        checkUpdate(true);
    }

    private void onProductClick(View view) {
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", "http://www.vendor.example/chanpin/")
                .withString("web_title", getString(R.string.feizhi_product))
                .navigation();
    }

    private void onAboutClick(View view) {
        AboutActivity.start(activity);
    }

    private void onAvatarClick(View view) {
        // A logged-in tap opens the profile screen, and a guest tap goes to the login route
        // instead.
        if (UserManager.getInstance().isLoggedIn()) {
            ProfileNewActivity.launch(getContext());
        } else {
            ARouter.getInstance().build("/login/login").navigation();
        }
    }

    /**
     * Without overlay permission only an error toast is shown. With it, the app switches to the
     * home screen at once, and the float window action is sent 1000 ms later through the UI
     * handler.
     */
    private void onFloatTestClick(View view) {
        if(FloatWindowParamManager.checkOverlayPermission(activity.getApplicationContext())){
            getUiHandler().postDelayed(()-> startFloatWindow(), 1000);
            IntentUtil.goHome(activity);
        }else {
            ToastUtils.showError("悬浮窗权限未开启！！！！！");
        }
    }

    /**
     * The provider is looked up by its ARouter path and cast to DeviceBaseProvider before the
     * float-window action string is sent to it.
     */
    private void startFloatWindow(){
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendRemoteAction(getContext(), "float_window_action_float_window");
    }
    private static void onCustomerServiceClick(View view) {
        String uid;
        // A logged-in user is identified by user id, and a guest falls back to the device's
        // Android ID. Either value is appended as the uid query parameter of the chat page
        // address.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            uid = UserManager.getInstance().getUserId();
        } else {
            uid = com.blankj.utilcode.util.DeviceUtils.getAndroidID();
        }
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", "http://chat-service.example/cloud/test/iservice-visitor-web-h5/index.html?code=YOUR_SERVICE_CODE&uid=" + uid)
                .withString("web_title", "示例客服")
                .navigation();
        LogHelper.logWithoutTag("apptest mOVCustomerService:http://chat-service.example/cloud/test/iservice-visitor-web-h5/index.html?code=YOUR_SERVICE_CODE&uid=" + uid);
    }

    /**
     * The guard tests for an empty user id rather than isLoggedIn, shows a not-logged-in toast and
     * sends the user to login. The same pattern is repeated in onMyZanClick.
     */
    private void onMyMessageClick(View view) {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            ToastUtils.show(getString(R.string.main_no_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }
        ARouter.getInstance().build("/community/message").navigation();
    }

    private void onMyZanClick(View view) {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            ToastUtils.show(getString(R.string.main_no_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }
        ARouter.getInstance().build("/community/zan_message").navigation();
    }

    /**
     * manual marks a user-started check. It turns on the loading indicator in setLoading and the
     * "already latest" toast in handleUpdateInfo, and it lets a silent-flagged update still show
     * its dialog.
     */
    private void checkUpdate(boolean manual) {
        ApiClient.getInstance().getRetrofit().create(GameApi.class)
                .getUpdateInfo("6").compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UpdateInfoBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<UpdateInfoBean> response) {
                        // A response with null data is ignored, which leaves any earlier
                        // updateInfo in place.
                        if (response.data != null) {
                            updateInfo = response.data;
                            handleUpdateInfo(updateInfo, manual);
                        }
                    }

                    // Automatic checks never touch the loading indicator. For manual ones it is
                    // shown while the request runs and dismissed when it ends.
                    @Override
                    public void setLoading(boolean isLoading) {
                        if (manual) {
                            if (isLoading) {
                                showLoading(getString(R.string.check_updating), true);
                            } else {
                                dismissLoading();
                            }
                        }
                    }
                });
    }

    /**
     * Decides what an update answer does, depending on manual. If no update is needed, only a
     * manual check gives feedback. If an update exists, the red dot and latest-version notice are
     * always set. With noNotice, an automatic check stops there, while a manual check shows the
     * dialog anyway. For example, needUpdate true, noNotice true and manual false leaves only the
     * red dot, but the same data with manual true opens the dialog.
     */
    private void handleUpdateInfo(@NonNull UpdateInfoBean updateInfo, boolean manual) {
        if (!updateInfo.needUpdate()) {
            if (manual) {
                ToastUtils.show(getString(R.string.latest_version_notice));
            }
            return;
        }
        // Any dialog still shown from an earlier check is closed first, for example after repeated
        // manual taps or a re-check after a failed forced download.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        detectUpdateView.setRedDotVisible(true);
        detectUpdateView.setNotice(String.format(getString(R.string.latest_version_), updateInfo.versionName));
        if (updateInfo.noNotice() && !manual) {
            return;
        }
        // A forced update gives a dialog the user cannot cancel, whose OK starts the download at
        // once. An optional one can be cancelled, and its confirm goes through the mobile-data
        // check in showDownloadNotice.
        forceUpdate = updateInfo.needForceUpdate();
        // The dialog is built on the topmost activity rather than on this fragment's activity, so
        // it appears over whatever screen is in front.
        if (forceUpdate) {
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfo.upgrade_point)
                    .setCancelable(false)
                    .setCloseable(true)
                    .setOkListener(dialog -> {
                        onForcedUpdateConfirm(dialog);
                    })
                    .build(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
            updateDialog.show();
        } else {
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfo.upgrade_point)
                    .setCloseable(false)
                    .setCancelable(true)
                    .setCancelListener(Dialog::dismiss)
                    .setConfirmListener(dialog -> {
                        onOptionalUpdateConfirm(dialog);
                    })
                    .build(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
            updateDialog.show();
        }
    }

    private void onForcedUpdateConfirm(AppCompatDialog dialog) {
        dialog.dismiss();
        startDownload();
    }

    private void onOptionalUpdateConfirm(AppCompatDialog dialog) {
        dialog.dismiss();
        showDownloadNotice();
    }

    /**
     * On mobile data the user must confirm before the download starts. On any other network the
     * download begins at once, and forced updates skip this check entirely.
     */
    private void showDownloadNotice() {
        if (com.blankj.utilcode.util.NetworkUtils.isMobileData()) {
            new CommonDialog.Builder()
                    .setTitle(getString(R.string.net_status_notice))
                    .setContent(getString(R.string.data_net_notice))
                    .setConfirmText(getString(R.string.use_data_download))
                    .setConfirmListener(dialog -> {
                        onDownloadNoticeConfirm(dialog);
                    })
                    .setCancelText(getString(R.string.cancel))
                    .setCancelListener(DialogFragment::dismiss)
                    .build()
                    .show(activity.getSupportFragmentManager(), "exit");
        } else {
            startDownload();
        }
    }

    private void onDownloadNoticeConfirm(DialogFragment dialog) {
        dialog.dismiss();
        startDownload();

    }

    /**
     * Does nothing without updateInfo. If a finished download with a positive size already exists
     * for the same apk_url, that file is installed directly. Otherwise a new download is created
     * under the cache directory, with progress and results arriving as DownloadTaskEvent.
     */
    private void startDownload() {
        if (updateInfo != null) {
            // A percent of 42.37 formats as "42.4" and a percent of 7 formats as "7.0".
            percentFormat = new DecimalFormat("#.0");
            downloadBean = updateInfo.convertDownloadBean();
            File cacheDir = AndroidFileUtils.getCacheDir(getActivityContext());
            DownloadEntity entity = Aria.download(this)
                    .getFirstDownloadEntity(updateInfo.apk_url);
            // The entry counts as reusable only if it exists, is complete and has a positive file
            // size.
            boolean taskExist = entity != null
                    && entity.isComplete()
                    && entity.getFileSize() > 0;
            boolean isDownloaded = taskExist ?
                    Aria.download(this)
                            .getFirstDownloadEntity(updateInfo.apk_url)
                            .isComplete()
                    : false;

            if (isDownloaded) {
                String path = Aria.download(this)
                        .getFirstDownloadEntity(updateInfo.apk_url)
                        .getFilePath();
                dismissLoading();
                com.blankj.utilcode.util.AppUtils.installApp(path);
            } else {
                // The loading text shown here is replaced by percentage text as progress events
                // arrive.
                showLoading(getString(R.string.downloading), false);
                // The file is named after the version, so versionName "2.1.0" gives
                // cacheDir/2.1.0.apk.
                Aria.download(this)
                        .load(updateInfo.apk_url)
                        .setFilePath(cacheDir + File.separator + updateInfo.versionName + ".apk")
                        .create();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {
        refreshUserInfo();
    }

    /**
     * Events for other downloads, or any event while no update info is held, are dropped. The
     * switch then maps status 7 to the error path, 8 to install, 5 and 6 to closing the loading
     * indicator, and 9 to progress text, and it ignores every other status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadTaskEvent event) {
        if (updateInfo == null ||
                !TextUtils.equals(event.mDownloadTask.getDownloadUrl(),
                        updateInfo.apk_url)) {
            return;
        }
        DownloadTask task = event.mDownloadTask;
        switch (event.mStatus) {
            case 7: {
                onDownloadError();
            }
            break;
            case 8: {
                onDownloadComplete(task);
            }
            break;
            case 5: {
                dismissLoading();
            }
            break;
            case 6: {
                dismissLoading();
            }
            break;
            case 9: {
                updateDownloadProgress(task);
            }
            break;
        }
    }

    /**
     * Each progress event calls showLoading again with a new message. With percentFormat still
     * null, the float's own string is shown, such as "42.37".
     */
    private void updateDownloadProgress(DownloadTask task) {
        float progress = task.getPercent();
        String progressStr = String.valueOf(progress);
        if (percentFormat != null) {
            progressStr = percentFormat.format(progress);
        }
        showLoading(String.format(getString(R.string.download_), progressStr), false);
    }

    /**
     * After a failure the loading indicator closes and an error toast appears. For a forced update
     * the check is run again as manual, so the forced dialog is offered again if the server still
     * reports one.
     */
    private void onDownloadError() {
        dismissLoading();
        ToastUtils.showError(getString(R.string.update_error_notice));
        if (updateInfo != null && updateInfo.needForceUpdate()) {
            checkUpdate(true);
        }
    }

    /**
     * Installation uses the file path carried by the finished task, not the path computed in
     * startDownload.
     */
    private void onDownloadComplete(DownloadTask task) {
        dismissLoading();
        com.blankj.utilcode.util.AppUtils.installApp(task.getFilePath());
    }

    /**
     * The confirm button keeps the user in the app by just dismissing, and the cancel button leads
     * to exitApp.
     */
    private void showLeaveDialog() {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.leave_feizhi_game_hall_notice))
                .setContent(getString(R.string.really_leave))
                .setConfirmText(getString(R.string.play_more))
                .setConfirmListener(DialogFragment::dismiss)
                .setCancelText(getString(R.string.exit_bloodly))
                .setCancelListener(dialog -> onLeaveConfirm(dialog))
                .build()
                .show(getChildFragmentManager(), "exit");
    }

    private void onLeaveConfirm(DialogFragment dialog) {
        dialog.dismiss();
        exitApp();
    }

    /**
     * The exit request is posted as an ExitAppEvent on HermesEventBus, not as a call that finishes
     * this activity.
     */
    private void exitApp(){
        HermesEventBus.getDefault().post(new ExitAppEvent());
    }

}
