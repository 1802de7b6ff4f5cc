/*
 * Declares the home view's callbacks for recommended-game and banner streams; refresh marks a page
 * that starts the list over, and fromNet separates network banners from cached ones.
 */
package com.tormeren.main.ui.main.presenter;

import com.tormeren.data.bean.BannerAndTopNewsAndNotice;
import com.tormeren.data.bean.RecoGameBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

public class HomeContract {
    public interface HomeView {
        void showRecommend(Observable<BaseResponse<RecoGameBean>> recommend);

        void showRecommendPage(Observable<BaseResponse<RecoGameBean>> recommend, boolean refresh);

        void showBanners(Observable<BaseResponse<BannerAndTopNewsAndNotice>> banners, boolean fromNet);
    }
}
