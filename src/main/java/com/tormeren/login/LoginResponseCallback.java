package com.tormeren.login;

import com.tormeren.net.ResponseObserver;

/**
 * 登录模块网络请求观察者：status 0 交给 onSuccess，其余状态码与网络异常交给 onFailure
 */
public abstract class LoginResponseCallback<T extends LoginBaseResponse> extends ResponseObserver<T> {

    @Override
    public void setLoading(boolean loading) {
        onLoading(loading);
    }

    @Override
    public void onComplete() {
        // Rx does not call onComplete after onError, so onFinish(true) is reached only for
        // completed streams.
        onFinish(true);
    }

    /**
     * 显示请求等待样式
     */
    public void onLoading(boolean show) {

    }

    /**
     * 请求结束时被调用
     */
    public void onFinish(boolean flag) {

    }
}
