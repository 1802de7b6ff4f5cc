package com.tormeren.login;

import com.tormeren.net.BaseResponse;

/**
 * 登录模块网络请求状态Entity，与BaseResponse同一结构（status、message、data）
 */
public class LoginBaseResponse<T> extends BaseResponse<T> {
}
