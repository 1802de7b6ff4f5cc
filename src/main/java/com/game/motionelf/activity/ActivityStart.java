/*
 * Runs the launch flow: onCreate sets up the API client, handles the launch intent and shows a
 * splash fragment in fl_container. The splash calls onAdReady to swap in an ad fragment, and the
 * ad calls onSkip when it ends. onSkip reads a stored "guide shown" flag off the main thread, then
 * either shows the guide or opens the main screen and closes this one. The intent's "action" extra
 * chooses between a driver-activation path and starting the floating window. Both paths get a
 * provider through ARouter.
 */
package com.game.motionelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.R;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.data.bean.AdBean;
import com.tormeren.data.event.XiaoYouActiveEvent;
import com.tormeren.net.ApiClient;
import com.tormeren.net.SimpleObserver;
import com.tormeren.qiji.fragment.AdFragment;
import com.tormeren.qiji.fragment.GuideFragment;
import com.tormeren.qiji.fragment.SplashFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Hosts the splash, ad and guide fragments in turn, all in the one container. It receives their
 * callbacks through the implemented listener interfaces.
 */
public class ActivityStart extends BaseToolbarActivity implements AdFragment.OnSkipListener, GuideFragment.OnGuideListener, SplashFragment.SplashListener {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including re-creation, before the intent is handled.
        ApiClient.init();
        Intent intent = getIntent();
        // Handles the launch intent once per creation; getIntent is checked for null before use.
        if (intent != null) {
            LogHelper.logWithoutTag("ActivityStart被启动");
            handleIntent( intent );
        }
        // Counts every activity the utility library tracks, this one included, so a size above 1
        // means another screen of the app is already open and this one is finished.
        int size = com.blankj.utilcode.util.ActivityUtils.getActivityList().size();
        if (size > 1) {
            LogHelper.logWithoutTag("App当前已打开，关闭");
            finish();
        }
        // The tag lookup keeps a second splash fragment from being added when the activity is
        // re-created with its fragments restored.
        if (findFragment(SplashFragment.class.getSimpleName()) == null) {
            SplashFragment splashFragment = SplashFragment.newInstance();
            ActivityFragmentUtils.addFragment(
                    getSupportFragmentManager(), splashFragment, SplashFragment.class.getSimpleName(), R.id.fl_container
            );
        }
    }

    /**
     * TextUtils.equals accepts null, so a missing "action" extra takes the else branch and starts
     * the floating window.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra("action");
        LogHelper.logWithoutTag("ActivityStart action:"+action);
        if(TextUtils.equals( action, "active_driver" )){
            LogHelper.logWithoutTag("ActivityStart active_driver");
            LogHelper.logWithoutTag("小游激活-------------------------");
            // The third argument true makes the "sp_main" store commit the flag at once rather
            // than apply it later.
            SPUtils.getInstance("sp_main").put("sp_main_tcpip_have_able_to_active",true,true);
            // A sticky post stays stored, so a subscriber that registers after this call still
            // receives the activation event.
            HermesEventBus.getDefault().postSticky(new XiaoYouActiveEvent());
            // ARouter resolves the "/float/provider" path to a provider object, which is cast to
            // DeviceBaseProvider before use.
            DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
            deviceBaseProvider.sendAction(getActivityContext(),"remote_action_driver_active_request","remote_action_driver_active_request",true);
        }else {
            DeviceBaseProvider deviceBaseProvider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
            deviceBaseProvider.startFloatingWindow(this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is hidden again on every resume, not only on first show.
        com.blankj.utilcode.util.BarUtils.setStatusBarVisibility(this,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSkip() {
        // The flag is read on an IO thread and the result is delivered on the main thread.
        // bindToLifecycle drops the result if the activity's lifecycle ends first.
        Observable.create(ActivityStart::queryGuideShown)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object object) {
                        handleResult((Boolean) object);
                    }

                    public void handleResult(Boolean guideShown) {
                        if (!guideShown) {
                            GuideFragment guideFragment = GuideFragment.newInstance();
                            ActivityFragmentUtils.replaceFragmentWithAnim(
                                    getSupportFragmentManager(), guideFragment, GuideFragment.class.getSimpleName(), R.id.fl_container, false
                            );
                        } else {
                            // The main screen is opened first and this activity finishes 100 ms
                            // later, so the main screen has started before the launch screen goes
                            // away.
                            getHandler().postDelayed(this::finishActivity, 100);
                            ARouter.getInstance().build("/main/main").navigation();
                        }
                    }

                    private void finishActivity() {
                        ActivityStart.this.finish();
                    }
                });
    }

    /**
     * SPUtils.getBoolean returns false when "guide_show" was never stored, so a first launch shows
     * the guide.
     */
    private static void queryGuideShown(ObservableEmitter emitter) {
        emitter.onNext(SPUtils.getInstance("sp_app").getBoolean("guide_show"));
        emitter.onComplete();
    }

    @Override
    public void onAdReady(AdBean adBean) {
        // Replaces the splash with the ad fragment, built from the bean the splash delivered.
        AdFragment adFragment = AdFragment.newInstance(adBean);
        ActivityFragmentUtils.replaceFragmentWithAnim(
                getSupportFragmentManager(), adFragment, AdFragment.class.getSimpleName(), R.id.fl_container, false
        );
    }

    @Override
    public boolean onBackPressedSafely() {
        return true;
    }
}
