/*
 * Declares the Retrofit endpoint that fetches one ad, with the wanted picture ratio sent as the
 * pic_type query parameter.
 */
package com.tormeren.qiji;

import com.tormeren.data.bean.AdBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdApi {
    @GET("/android/v1/ad") Observable<BaseResponse<AdBean>> fetchAd(@Query("pic_type") String picType);
}
