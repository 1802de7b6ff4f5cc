package com.tormeren.login;

import com.tormeren.data.bean.FZUserAccount;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录、注册、第三方登录、绑定手机与重置密码接口
 */
public interface LoginApi {

    /**
     * 账号密码登录
     */
    @FormUrlEncoded
    @POST("login/login")
    Observable<LoginBaseResponse<FZUserAccount>> login(@Field("account") String account, @Field("password") String password,
                                                       @Field("client") String client, @Field("answer") String answer);

    /**
     * 第三方登录，type 1 QQ，2 微信
     */
    @FormUrlEncoded
    @POST("login/third_login")
    Observable<LoginBaseResponse<FZUserAccount>> thirdLogin(@Field("user_info") String userInfo, @Field("type") String type);

    /**
     * 第三方账号绑定手机号
     */
    @FormUrlEncoded
    @POST("login/bind_phone")
    Observable<LoginBaseResponse<FZUserAccount>> bindPhone(@Field("phone") String phone, @Field("code") String code,
                                                           @Field("user_info") String userInfo, @Field("client") String client);

    /**
     * 绑定手机时获取短信验证码，需先通过图形验证码
     */
    @FormUrlEncoded
    @POST("login/sms_code")
    Observable<LoginBaseResponse> getVerifyCode(@Field("phone") String phone, @Field("captcha") String captcha,
                                                @Field("uuid") String uuid, @Field("user_info") String userInfo,
                                                @Field("client") String client);

    /**
     * 重置密码与注册时获取短信验证码，需先通过图形验证码
     */
    @FormUrlEncoded
    @POST("login/sms_code")
    Observable<LoginBaseResponse> requestResetCaptcha(@Field("phone") String phone, @Field("captcha") String captcha,
                                                      @Field("uuid") String uuid);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("login/reset_password")
    Observable<LoginBaseResponse> resetPassword(@Field("phone") String phone, @Field("code") String code,
                                                @Field("password") String password);

    /**
     * 手机号注册，成功后返回账号
     */
    @FormUrlEncoded
    @POST("login/register")
    Observable<LoginBaseResponse<FZUserAccount>> register(@Field("phone") String phone, @Field("code") String code,
                                                          @Field("password") String password);
}
