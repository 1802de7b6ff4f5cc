/*
 * Feeds the home view cache first. loadHome gives the view two Observables; once subscribed, each
 * emits the cached response from SharedPreferences, if there is one, and then starts the matching
 * network request. Each network stream writes its response back under the same preference key
 * before it reaches the view, so the next launch starts from that response. Recommended games are
 * paged three at a time through recoPage. Every game in cached or fresh data has its installed
 * flag and download fields refreshed from the device and the local database before the view sees
 * it.
 */
package com.tormeren.main.ui.main.presenter;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.BannerAndTopNewsAndNotice;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.RecoGameBean;
import com.tormeren.data.bean.RecoGameEntity;
import com.tormeren.main.GameApi;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class HomePresenter {
    private final HomeContract.HomeView view;
    /**
     * Next recommend page to request; a first-page load resets it to 1, and it advances only when
     * a response arrives.
     */
    private int recoPage = 1;

    public HomePresenter(HomeContract.HomeView view) {
        this.view = view;
    }

    public void loadHome() {
        loadRecoFromCache();
        loadBannersFromCache();
    }

    /**
     * true starts over at page 1 and false requests the page after the last one received.
     */
    public void reloadRecommend(boolean first) {
        loadRecommendPage(first);
    }

    public void loadBanners() {
        Observable<BaseResponse<BannerAndTopNewsAndNotice>> bannerCall = ApiClient.getInstance().getRetrofit()
                .create(GameApi.class)
                .getBannerAndTopNewsAndNotice()
                .doOnNext((BaseResponse<BannerAndTopNewsAndNotice> banner) -> {
                    cacheBanners(banner);
                }).compose(RxUtils.applyIo2MainSchedulers());
        view.showBanners(bannerCall, true);
    }

    /**
     * Stores the whole response with its wrapper, so emitBannersFromCache can parse it back with
     * the same type.
     */
    private static void cacheBanners(BaseResponse<BannerAndTopNewsAndNotice> banner) {
        String json = ApiClient.getInstance().getGson().toJson(banner);
        SPUtils.getInstance("sp_main").put("sp_main_banner_top_news_notice", json);
    }

    private void loadBannersFromCache() {
        Observable<BaseResponse<BannerAndTopNewsAndNotice>> banner = Observable
                .create(this::emitBannersFromCache)
                .compose(RxUtils.applyIo2MainSchedulers());
        view.showBanners(banner, false);
    }

    /**
     * When the parsed cache is null, the stream completes without emitting anything.
     */
    private void emitBannersFromCache(ObservableEmitter<BaseResponse<BannerAndTopNewsAndNotice>> emit) {
        String json = SPUtils.getInstance("sp_main").getString("sp_main_banner_top_news_notice");
        BaseResponse<BannerAndTopNewsAndNotice> cache = ApiClient.getInstance().getGson()
                .fromJson(json, new TypeToken<BaseResponse<BannerAndTopNewsAndNotice>>() {
                }.getType());
        if (cache != null) {
            emit.onNext(cache);
        } else {
            emit.onComplete();
        }
        // Runs inside the emitter, so the network request starts only when the view subscribes to
        // the cached stream, and each subscription starts one more request.
        loadBanners();
    }

    private void loadRecoFromCache() {
        Observable<BaseResponse<RecoGameBean>> reco = Observable
                .create(this::emitRecoFromCache)
                .map(HomePresenter::markInstalledFromCache)
                .compose(RxUtils.applyIo2MainSchedulers());
        view.showRecommend(reco);
    }

    private void emitRecoFromCache(ObservableEmitter<BaseResponse<RecoGameBean>> emitter) {
        String cache = SPUtils.getInstance("sp_main").getString("sp_main_reco_game_list");
        BaseResponse<RecoGameBean> recoCache = ApiClient.getInstance().getGson()
                .fromJson(cache, new TypeToken<BaseResponse<RecoGameBean>>() {
                }.getType());
        if (recoCache != null) {
            emitter.onNext(recoCache);
        } else {
            emitter.onComplete();
        }
        // Starts page 1 from the network after the cache step, which resets recoPage whether or
        // not a cache existed.
        loadRecommendPage(true);
    }

    /**
     * The request is built with the current recoPage; the page advances and the cache is written
     * in doOnNext, so both happen only when a response arrives.
     */
    private void loadRecommendPage(boolean first) {
        if (first)
            recoPage = 1;
        Observable<BaseResponse<RecoGameBean>> call = ApiClient.getInstance().getRetrofit()
                .create(GameApi.class)
                .getRecommendGames(recoPage, 3)
                .doOnNext((BaseResponse<RecoGameBean> ban) -> {
                    onRecommendPageLoaded(first, ban);
                }).map(HomePresenter::markInstalledFromNetwork)
                .compose(RxUtils.applyIo2MainSchedulers());
        view.showRecommendPage(call, first);
    }

    /**
     * recoPage advances while cur_page is at most total_page, e.g. with total_page 4 a response
     * for page 4 still moves recoPage to 5; only first-page responses are cached.
     */
    private void onRecommendPageLoaded(boolean first, BaseResponse<RecoGameBean> ban) {
        if (((RecoGameBean) ban.data).cur_page <= ((RecoGameBean) ban.data).total_page)
            recoPage++;
        if (first) {
            String json = ApiClient.getInstance().getGson().toJson(ban);
            SPUtils.getInstance("sp_main").put("sp_main_reco_game_list", json);
        }
    }

    /**
     * installed starts from the device check by package name; a matching local database record
     * then overrides it and supplies the path, progress, Wi-Fi and update fields.
     */
    private static BaseResponse<RecoGameBean> markInstalledFromNetwork(BaseResponse<RecoGameBean> reco) {
        RecoGameBean data = reco.data;
        if (data != null && data.datalist != null && data.datalist.size() > 0)
            for (RecoGameEntity page : data.datalist) {
                for (GameBean game : page.games) {
                    game.installed = AppUtils.isAppInstalled(game.packageName);
                    GameBean dbGame = DBManager.getInstance().getInstalledGameBean(game.packageName);
                    if (dbGame != null) {
                        game.installed = dbGame.installed;
                        game.localPath  = dbGame.localPath;
                        game.progress = dbGame.progress;
                        game.wifiRequired = dbGame.wifiRequired;
                        game.updateAble = dbGame .updateAble ;
                    }
                }

            }
        return reco;
    }

    /**
     * Applies the same merge as markInstalledFromNetwork to the cached response, so the install
     * flags saved with it are replaced by the current device and database state.
     */
    private static BaseResponse<RecoGameBean> markInstalledFromCache(BaseResponse<RecoGameBean> cache) {
        RecoGameBean data = cache.data;
        if (data != null && data.datalist != null && data.datalist.size() > 0)
            for (RecoGameEntity page : data.datalist) {
                for (GameBean game : page.games) {
                    game.installed = AppUtils.isAppInstalled(game.packageName);
                    GameBean dbGame = DBManager.getInstance().getInstalledGameBean(game.packageName);

                    if (dbGame != null) {
                        game.installed = dbGame.installed;
                        game.localPath  = dbGame.localPath;
                        game.progress = dbGame.progress;
                        game.wifiRequired = dbGame.wifiRequired;
                        game.updateAble = dbGame .updateAble ;
                    }
                }

            }
        return cache;
    }
}
