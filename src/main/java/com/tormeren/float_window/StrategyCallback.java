/*
 * Turns an RxJava Observer into success and failure callbacks for StrategyBaseResponse replies.
 * onSubscribe turns loading on, and each emitted reply is cast and sent to handleResponse, which
 * turns loading off and dispatches on state. A transport error turns loading off and reports state
 * -1. Subclasses must supply onSuccess; onFailure and setLoading do nothing unless overridden.
 */
package com.tormeren.float_window;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.net.StatusHandler;
import com.google.common.base.Strings;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class StrategyCallback<T extends StrategyBaseResponse> implements Observer {

    @Override
    public void onNext(Object baseResponse) {
        handleResponse((T) baseResponse);
    }

    @Override
    public void onSubscribe(Disposable d) {
        setLoading(true);
    }

    @Override
    public void onComplete() {

    }

    public void handleResponse(T baseResponse) {

        setLoading(false);

        int state = baseResponse.state;

        LogHelper.logObject(baseResponse.toString());

        if (state == 0) {
            onSuccess(baseResponse);
        } else {
            StatusHandler.handleStatus(state);
            // A reply whose action text is null or empty still yields a non-empty reason for
            // onFailure.
            String reason = Strings.isNullOrEmpty(baseResponse.msg) ? "未知错误" : baseResponse.msg;
            LogHelper.logWithoutTag("网络请求异常：%s", reason);
            onFailure(reason, state);
        }
    }

    @Override
    public void onError(Throwable e) {
        setLoading(false);
        LogHelper.logError(e, "网络请求异常：%s --- %s", e.getMessage(), e.getCause());
        onFailure("网络连接异常", -1);
    }

    public abstract void onSuccess(T baseResponse);

    public void onFailure(String reason, int state) {

    }

    public void setLoading(boolean loading) {

    }

}
