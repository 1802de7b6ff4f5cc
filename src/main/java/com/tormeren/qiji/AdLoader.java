/*
 * Fetches one ad from the server, picking the picture ratio from the screen's aspect ratio, and
 * caches it in the ObjectBox store. The request is subscribed on the io scheduler, and saveAd runs
 * in doOnNext before observeOn, so the database write and the image preload start before the
 * switch to the main thread. Only the success log runs on the main thread. A stored ad is what
 * SplashPresenter's cached-ad query later emits.
 */
package com.tormeren.qiji;

import android.graphics.Bitmap;

import com.android.motionelf.DeviceProtocol;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.AdBean;
import com.tormeren.data.bean.AdBean_;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AdLoader {
    public void loadAd() {
        // 根据屏幕宽高比决定广告图片的类型
        String adType = DeviceProtocol.getAspectRatio() > 1.83f ? "2:1" : "16:9";

                    ApiClient
                            .getInstance()
                            .getRetrofit()
                            .create(AdApi.class)
                            .fetchAd(adType)
                            .subscribeOn(Schedulers.io())
                            .doOnNext((Consumer<BaseResponse<AdBean>>) response -> saveAd(response))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<BaseResponse<AdBean>>() {
                                @Override
                                public void onSuccess(BaseResponse<AdBean> response) {
                                    LogHelper.logMessage("获取广告成功！" + response.data.toString());
                                }
                            });
    }

    /**
     * Replaces the stored ads that share the new ad's option value, unless one of them already
     * equals it. With no stored match, the query returns an empty list, the loop does nothing, the
     * remove is empty and the ad is inserted.
     */
    private void saveAd(BaseResponse<AdBean> response) {
        AdBean bean = response.data;
        // 本地已有相同广告时不再更新
        boolean need2Update = true;
        Box<AdBean> boxAd = DBManager.getInstance().getBoxStore().boxFor(AdBean.class);
        List<AdBean> results = boxAd.query()
                .equal(AdBean_.option, bean.option)
                .build()
                .find();

        for (AdBean b : results) {
            if (bean.equals(b)) {
                need2Update = false;
                break;
            }
        }

        if (need2Update) {
            // Removing every ad found for this option before the put leaves the new ad as the only
            // stored ad with that option.
            boxAd.remove(results);
            boxAd.put(bean);
            preloadImage(bean);
        } else {
            LogHelper.logWithoutTag("判断无需更新本地广告");
        }
    }

    /**
     * Warms Glide's cache with the ad image, and only on Wi-Fi. Both listener methods return
     * false, so Glide's normal success and failure handling still runs after the log.
     */
    private void preloadImage(AdBean bean) {
        if (NetworkUtils.isWifiConnected()) {
            Glide.with(FZApplication.getInstance().getApplicationContext())
                    .asBitmap()
                    .load(bean.image)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            LogHelper.logWithoutTag("图片预加载失败！！！");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            LogHelper.logWithoutTag("图片预加载成功！！！");
                            return false;
                        }
                    })
                    .preload();
        }
    }
}
