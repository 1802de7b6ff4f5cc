/*
 * Retrofit service with two endpoints, each returning an RxJava Observable of a BaseResponse: a
 * GET for firmware info filtered by a type query parameter.
 */
package com.tormeren.device_manager;

import com.tormeren.data.bean.DeviceSpecialBeanList;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeviceApi {

    @GET("/android/v1/firmwares")
    Observable<BaseResponse<List<FirmwareInfoBean>>> getFirmwares(@Query("type") String type);

    /**
     * Form-encoded POST whose action and manufacture values travel as body fields rather than in
     * the URL.
     */
    @FormUrlEncoded
    @POST("/api/android")
    Observable<BaseResponse<DeviceSpecialBeanList>> getDeviceSpecialList(@Field("action") String action, @Field("manufacture") String manufacture);
}
