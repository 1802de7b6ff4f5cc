/*
 * Sets up the app in every process. onCreate sets the static instance, starts crash reporting,
 * registers route tables and ARouter, and sets the API base URL. Crash reporting goes through an
 * Observable whose emitter creates device state, initializes Umeng and reads the process name. Its
 * observer then initializes Bugly and, only in the main process, runs initMainProcess, which wires
 * the kill broadcast, the foreground listener, features and downloads. killApp is the shared exit
 * path, reached from the kill broadcast and from ExitAppEvent. A static block installs default
 * SmartRefreshLayout header and footer creators when the class loads.
 */
package com.tormeren.qiji;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.tormeren.AppConfig;
import com.tormeren.base.ui.BaseApplication;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.refresh.RefreshHeaderView;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.data.FZGameDownloadHandler;
import com.tormeren.data.bean.BuglyInitBean;
import com.tormeren.data.event.ExitAppEvent;
import com.tormeren.image.ImageLoader;
import com.tormeren.main.manager.FeatureManager;
import com.tormeren.net.SimpleObserver;
import com.tormeren.statistics.StatisticsHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FZApplication extends BaseApplication {

    public static FZApplication getInstance() {
        return sInstance;
    }

    private static FZApplication sInstance;
    private FeatureManager featureManager;
    /**
     * Kept so onTerminate can unregister the same listener that initMainProcess registered.
     */
    private Utils.OnAppStatusChangedListener appStatusListener;
    /**
     * Calls killApp when a "kill_com_game_motionelf" broadcast arrives. It is registered only from
     * initMainProcess.
     */
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "kill_com_game_motionelf")) {
                killApp();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // utilcode's own provider sets this up before onCreate; the IO work below needs it.
        Utils.init(this);
        com.zhy.autolayout.config.AutoLayoutConifg.getInstance().useDeviceSize().init(this);
        // This must come before initBugly, whose emitter calls initUmeng, and initUmeng reads the
        // instance through both sInstance and getInstance().
        sInstance = this;

        initBugly();

        // Route groups go into LogisticsCenter before ARouter.init, and a missing route table
        // throws here and stops onCreate.
        registerRouteGroups();
        ARouter.init(sInstance);

        AppConfig.getInstance().init(this).setBaseUrl("https://api.app.example/");
    }

    /**
     * Runs emitBuglyInfo under RxUtils.applyIo2MainSchedulers and delivers its single
     * BuglyInitBean to onBuglyInfo. Bugly setup and all main-process setup wait until that bean
     * arrives.
     */
    private void initBugly() {
        final Context context = getApplicationContext();

        Observable.create((ObservableOnSubscribe<Object>) emitter -> emitBuglyInfo(context, emitter))
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        onBuglyInfo((BuglyInitBean) o);
                    }

                    public void onBuglyInfo(BuglyInitBean bean) {
                        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
                        // 只有主进程（或无法取得进程名时）才上报并初始化业务
                        boolean isMainProcess = bean.processName == null || bean.processName.equals(bean.packageName);
                        strategy.setUploadProcess(isMainProcess);

                        // 初始化Bugly
                        CrashReport.setIsDevelopmentDevice(context, false);
                        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

                        if (isMainProcess) {
                            initMainProcess();
                        }
                    }

                });
    }

    /**
     * Creates the DeviceStateManager singleton and initializes Umeng before emitting, then emits
     * exactly one bean and completes. The process name is looked up from the current pid, and a
     * null name makes onBuglyInfo treat the process as the main one.
     */
    private void emitBuglyInfo(Context context, ObservableEmitter emitter) {
        DeviceStateManager.getInstance();
        initUmeng();

        BuglyInitBean bean = new BuglyInitBean();
        bean.packageName = context.getPackageName();
        bean.processName = CfgValidator.getProcessName(android.os.Process.myPid());
        emitter.onNext(bean);

        emitter.onComplete();
    }

    /**
     * Runs once per main process, after Bugly.init. That order matters because sendKillBroadcast
     * reports its exceptions through CrashReport.
     */
    private void initMainProcess() {
        Log.e("TAG", "----------------" + "主进程" + "----------------------------------------------");
        Log.e("TAG", "----------------" + "主进程" + "----------------------------------------------");
        Log.e("TAG", "----------------" + "主进程" + "----------------------------------------------");
        Log.e("TAG", "----------------" + "主进程" + "----------------------------------------------");

        // The order matters. This process registers for its own kill action before broadcasting
        // "kill_com_tormeren_qiji", and its own receiver only listens for
        // "kill_com_game_motionelf", so the broadcast it sends does not close this process.
        registerEventBus();
        registerKillReceiver();
        sendKillBroadcast();

        // Each time the app comes to the foreground, the provider at "/float/provider" is sent
        // "remote_action_start_game" with this app's package name.
        AppUtils.registerAppStatusChangedListener(appStatusListener = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
                provider.sendAction(getApplicationContext(), "remote_action_start_game", "package_name", getApplicationContext().getPackageName());
            }

            @Override
            public void onBackground(Activity activity) {

            }
        });

        // FeatureManager is attached here and detached in onTerminate. Aria is initialized before
        // the download handler's init.
        featureManager = FeatureManager.getInstance();
        featureManager.attach(this);
        // 初始化aria
        Aria.init(this);
        // 设置游戏下载监听
        FZGameDownloadHandler.getInstance().init(this);
    }

    /**
     * Called from emitBuglyInfo, so it runs in every process before Bugly is initialized, and it
     * needs sInstance already set.
     */
    private void initUmeng() {
        //初始化组件化基础库, 所有友盟业务产品的初始化都是在UMConfigure中进行。
        UMConfigure.init(sInstance, UMConfigure.DEVICE_TYPE_PHONE, "");
        //Log.d默认为false，sdk会在必要的地方输出一些LOG信息，方便开发者定位问题, 在打包时，强烈建议设置为false。
        UMConfigure.setLogEnabled(false);
        //设置是否对日志信息进行加密
        UMConfigure.setEncryptEnabled(true);
        // 设置后台统计的场景类型
        MobclickAgent.setScenarioType(FZApplication.getInstance(), MobclickAgent.EScenarioType.E_DUM_NORMAL);
        // 关闭友盟的崩溃捕获
        MobclickAgent.setCatchUncaughtExceptions(false);
        //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Routes come from the annotation processor's tables: its root lists every group of this app,
     * and ARouter's own group holds its interceptor service.
     */
    private static void registerRouteGroups() {
        // Keyed by group name. The root table fills it, and the "arouter" entry is then added,
        // replacing any entry with that key.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        try {
            ((IRouteRoot) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$qiji").newInstance()).loadInto(groups);
            groups.put("arouter", ARouter$$Group$$arouter.class);
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                // Each group class is instantiated through its no-argument constructor and
                // registered under its key.
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
        } catch (Exception e) {
            // Any reflection failure, including a missing generated root class, becomes an
            // unchecked exception that fails Application startup.
            throw new IllegalStateException("route tables missing", e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogHelper.logWithoutTag("onLowMemory");
        ImageLoader.getInstance().clearMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogHelper.logWithoutTag("onTrimMemory:" + level);
        ImageLoader.getInstance().trimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ImageLoader.getInstance().release(this);
        ARouter.getInstance().destroy();
        DeviceStateManager.getInstance().release();
        AppUtils.unregisterAppStatusChangedListener(appStatusListener);

        if (featureManager != null) {
            featureManager.detach(this);
        }

        if (killReceiver != null) {
            unregisterReceiver(killReceiver);
        }

        HermesEventBus.getDefault().destroy();
    }

    /**
     * Runs killApp on the main thread when an ExitAppEvent reaches this subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExitAppEvent event) {
        killApp();
    }

    public void registerKillReceiver() {
        IntentFilter filter = new IntentFilter("kill_com_game_motionelf");
        registerReceiver(killReceiver, filter);
    }

    /**
     * Ignores the layout and returns the app's RefreshHeaderView for any SmartRefreshLayout that
     * sets no header of its own.
     */
    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        return new RefreshHeaderView(context);
    }

    /**
     * The default footer is the library's ClassicsFooter with its drawable sized to 20.
     */
    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setDrawableSize(20.0F);
    }

    static {
        // Runs when the class is loaded, so both creators are in place before onCreate runs.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(FZApplication::createRefreshHeader);
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FZApplication::createRefreshFooter);
    }

    /**
     * Broadcasts "kill_com_tormeren_qiji". A failure to send is reported to Bugly instead of
     * thrown, so main-process setup continues.
     */
    private void sendKillBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("kill_com_tormeren_qiji");
            sendBroadcast(intent);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Tears down in a fixed order: stop the provider's service, destroy the cross-process event
     * bus, call StatisticsHelper.killProcess, finish the activities through AppUtils.exitApp, then
     * kill this pid. The pid kill comes last because no code runs after it.
     */
    private void killApp() {
        DeviceBaseProvider provider = (DeviceBaseProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.killService(getApplicationContext());

        HermesEventBus.getDefault().destroy();

        StatisticsHelper.getInstance().killProcess(getApplicationContext());

        AppUtils.exitApp();

        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
}
