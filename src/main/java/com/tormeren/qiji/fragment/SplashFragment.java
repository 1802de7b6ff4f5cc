/*
 * Runs the splash screen. It requests storage and location permissions, and once they are granted
 * it starts the main module, prepares local storage through SplashPresenter and waits for an ad.
 * After onReady, a single delayed message decides the outcome: the host's onAdReady with a valid
 * cached ad, otherwise onSkip. Denied permissions either show a retry dialog or finish the
 * activity.
 */
package com.tormeren.qiji.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.baseProvider.MainBaseProvider;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.AdBean;
import com.tormeren.net.SimpleObserver;
import com.tormeren.qiji.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

public class SplashFragment extends BaseToolbarFragment implements SplashContract.SplashView {
    private SplashPresenter presenter;
    private SplashListener listener;
    private RxPermissions rxPermissions;
    /**
     * Holds the latest ad from the cached query, and is read when the timeout message fires.
     */
    private AdBean ad;

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_splash;
    }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SplashListener, or this cast throws.
        listener = (SplashListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rxPermissions = new RxPermissions(this);
        // The presenter keeps this fragment as its view, so it can call onReady and showAd back on
        // it.
        presenter = new SplashPresenter(this);

        requestPermissions();
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(this::handlePermission);
    }

    /**
     * The callback is invoked once with the combined result of all three permissions. A denial
     * that can be asked again shows the retry dialog. A permanent denial finishes the activity
     * after 1 second.
     */
    private void handlePermission(Permission permission) {
        if (permission.granted) {
            enterMain();
            presenter.prepareStorage(getContext());
        } else if (permission.shouldShowRequestPermissionRationale) {
            showPermissionDialog();
        } else {
            ToastUtils.show(getString(R.string.permission_denied_go_to_open));
            getHandler().postDelayed(this::finishActivity, 1000);
        }
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * Because the dialog cannot be dismissed, the user has to pick retry, which requests the
     * permissions again, or exit, which finishes the activity.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Specify the dialog is not cancelable
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.stroage_permssion_denied);

        String message = getString(R.string.storage_permission_notice);
        builder.setMessage(message);

        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, this::onRetryClick);
        builder.setNegativeButton(android.R.string.no, this::onExitClick);

        builder.create().show();
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestPermissions();
    }

    private void onExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    /**
     * 延时后根据是否有可用广告决定展示广告或直接跳过
     */
    private void scheduleTimeout(int delay) {
        if (getHandler() != null) {
            getHandler().removeMessages(1048577);
            Message msg = getHandler().obtainMessage();
            msg.what = 1048577;
            getHandler().sendMessageDelayed(msg, delay);
        }
    }

    @Override
    public boolean handleUiMessage(Message msg, int what, boolean enabled) {
        if (what == 1048577) {
            // An ad counts only when isValid agrees, and a null or invalid ad leads to onSkip.
            if (ad != null && ad.isValid()) {
                listener.onAdReady(ad);
            } else {
                listener.onSkip();
            }
        }
        // Every message, including the timeout, still goes on to the base handler.
        return super.handleUiMessage(msg, what, enabled);
    }

    @Override
    public void onReady() {
        scheduleTimeout(1800);

        // Touches DBManager so its singleton exists before the ad query runs.
        DBManager.getInstance();

        getHandler().postDelayed(this::loadAd, 500);
    }

    private void loadAd() {
        presenter.loadAd();
    }

    @Override
    public void showAd(Observable<AdBean> source) {
        // The cached-ad query does not complete on its own, so the lifecycle binding is what ends
        // this subscription.
        source.compose(bindToLifecycle())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleAd((AdBean) o);
                    }

                    public void handleAd(AdBean result) {
                        // A later emission replaces the stored ad and restarts the 800 ms wait.
                        ad = result;
                        if (ad != null) {
                            scheduleTimeout(800);
                        } else {
                            listener.onSkip();
                        }
                    }
                });
    }

    public interface SplashListener {
        void onSkip();

        void onAdReady(AdBean ad);
    }

    /**
     * Called as soon as permissions are granted, before storage preparation and the ad flow,
     * through the provider at "/main/provider".
     */
    private void enterMain() {
        MainBaseProvider provider = (MainBaseProvider) ARouter.getInstance().build("/main/provider").navigation();
        provider.start();
    }
}
