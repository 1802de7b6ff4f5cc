/*
 * An RxJava observer for BaseResponse replies. Subscribing turns loading on, and each reply or
 * error turns it off and is routed to onSuccess or onFailure. A status of 0 counts as success; any
 * other status goes to StatusHandler and then to onFailure with the server message. Transport
 * errors report code −1.
 */
package com.tormeren.net;

import com.tormeren.base.ui.LogHelper;
import com.google.common.base.Strings;

import io.reactivex.Observer;

/**
 * 逻辑化网络请求观察者
 *
 */

public abstract class ResponseObserver<T extends BaseResponse> implements Observer {

    @Override
    public void onNext(Object value) {
        // The cast erases to BaseResponse, so a non-BaseResponse item throws ClassCastException
        // here.
        handleResponse((T) value);
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {
        setLoading(true);
    }

    /**
     * 处理Api逻辑
     *
     * @param response Base
     */
    public void handleResponse(T response) {
        // 首先取消处理中样式
        setLoading(false);

        // 取得状态码
        int state = response.state;
        LogHelper.logObject(response.toString());
        if (state == 0) {
            onSuccess(response);
        } else {
            // 处理异常状态码
            StatusHandler.handleStatus(state);
            // This default is used when the server sends a null or empty message, so status 5 with
            // no message reaches onFailure as this text and 5.
            String msg = "未知错误";
            if (!Strings.isNullOrEmpty(response.msg)) {
                msg = response.msg;
            }
            LogHelper.logWithoutTag("网络请求异常：%s", msg);
            onFailure(msg, state);
        }
    }

    @Override
    public void onError(Throwable t) {
        setLoading(false);
        LogHelper.logError(t, "网络请求异常：%s --- %s", t.getMessage(), t.getCause());
        onFailure("网络连接异常", -1);
    }

    @Override
    public void onComplete() {

    }

    /**
     * 网络请求成功时被调用
     * @param response Base
     */
    public abstract void onSuccess(T response);

    /**
     * 网络请求失败时被调用
     *
     * @param errorMsg 错误消息
     * @param code 状态码
     */
    public void onFailure(String errorMsg, int code) {

    }

    /**
     * 显示请求等待样式
     *
     * @param loading 是否处于请求中
     */
    public void setLoading(boolean loading) {

    }

}
