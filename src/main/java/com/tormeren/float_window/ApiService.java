/*
 * Declares the Retrofit endpoints used by the float window. Each is a form-encoded POST to an
 * absolute URL, which overrides any base URL, and returns an RxJava Observable of the parsed body.
 * The strategy query wraps its result in StrategyBaseResponse, which StrategyCallback consumes,
 * while the two report calls return the shared BaseResponse.
 */
package com.tormeren.float_window;

import com.tormeren.data.bean.GameStrategyBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * The whole query travels in one form field named data, so the caller decides its format.
     */
    @POST("http://www.strategy.example/apiv3_2.php?action=get_game_strategy_data")
    @FormUrlEncoded
    Observable<StrategyBaseResponse<GameStrategyBean>> getGameStrategyData(@Field("data") String data);

    @POST("http://data.service.example/API/androidData")
    @FormUrlEncoded
    Observable<BaseResponse> reportAndroidData(@Field("action") String action, @Field("fdgVersion") String fdgVersion, @Field("gameName") String gameName, @Field("gamepad") String gamepad, @Field("deviceID") String deviceId, @Field("manufacture") String manufacture, @Field("model") String model, @Field("sysVersion") String sysVersion);

    @POST("http://data.service.example/pandora/android_behavior")
    @FormUrlEncoded
    Observable<BaseResponse> reportBehavior(@Field("version") String version, @Field("channel") String channel, @Field("imei") String imei, @Field("mac") String mac, @Field("box") String box, @Field("type") String type, @Field("value") String value);
}
