/*
 * Defines the view side that SplashPresenter drives and SplashFragment implements.
 */
package com.tormeren.qiji.fragment;

import com.tormeren.data.bean.AdBean;

import io.reactivex.Observable;

public class SplashContract {
    public interface SplashView {
        void showAd(Observable<AdBean> source);

        void onReady();
    }
}
