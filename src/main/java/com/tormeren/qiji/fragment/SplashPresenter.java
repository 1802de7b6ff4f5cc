/*
 * Supplies the splash screen's data: a live query of cached ads, a network fetch that stores new
 * ads, and one-time extraction of bundled files. loadAd hands the query to the view before
 * starting AdLoader, so an ad saved by that fetch reaches the view through the same query.
 * prepareStorage calls the view's onReady once the storage check has emitted.
 */
package com.tormeren.qiji.fragment;

import android.content.Context;

import com.tormeren.base.util.RxUtils;
import com.tormeren.cfg.RootInstaller;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.AdBean;
import com.tormeren.net.SimpleObserver;
import com.tormeren.qiji.AdLoader;

import io.objectbox.rx.RxQuery;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.List;

public class SplashPresenter {
    private SplashContract.SplashView view;

    public SplashPresenter(SplashContract.SplashView view) {
        this.view = view;
    }

    public void loadAd() {
        // The first cached AdBean is emitted on the main thread. An empty result list is
        // skipped until an ad is saved.
        Observable<AdBean> source = RxQuery
                .observable(DBManager.getInstance().getBoxStore().boxFor(AdBean.class).query().build())
                .filter(adBeans -> !adBeans.isEmpty())
                .map((Function<List<AdBean>, AdBean>) SplashPresenter::firstAd)
                .compose(RxUtils.applyIo2MainSchedulers());

        view.showAd(source);

        // 这里开始获取广告，并且保存广告
        new AdLoader().loadAd();
    }

    /**
     * Index 0 always exists here, because the filter before this map drops empty lists.
     */
    private static AdBean firstAd(List<AdBean> adBeans) {
        return adBeans.get(0);
    }

    public void prepareStorage(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> checkCache(context, emitter))
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        view.onReady();
                    }
                });
    }

    /**
     * Copying to storage is attempted only if asset extraction succeeded, and the app version is
     * saved only when both steps succeed. In every case one signal is emitted, so the splash flow
     * continues.
     */
    private static void checkCache(Context context, ObservableEmitter emitter) {
        if (RootInstaller.needsSetup(context)) {
            boolean isRooted = RootInstaller.isRooted();
            if (RootInstaller.extractAssets(context,
                    isRooted,
                    !RootInstaller.isSpecialModel())
                    && RootInstaller.copyServerToStorage(context)) {
                RootInstaller.saveAppVersion();
            }
        }

        emitter.onNext(new Object());
    }
}
