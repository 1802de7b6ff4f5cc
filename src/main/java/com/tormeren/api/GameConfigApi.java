/*
 * Declares a Retrofit GET endpoint that asks for game configuration by screen width, height and
 * package name. The result comes back as a call wrapped in the shared response type.
 */
package com.tormeren.api;

import com.tormeren.data.bean.GameConfigDownloadBean;
import com.tormeren.net.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GameConfigApi {

    @GET("/android/v1/gamecfg")
    Call<BaseResponse<GameConfigDownloadBean>> fetchGameConfig(
            @Query("width")int width,
            @Query("height")int height,
            @Query("pkgname")String pkgname);

}
