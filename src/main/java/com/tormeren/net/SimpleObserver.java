/*
 * Gives every Observer callback an empty body except onError, which only logs the throwable, so
 * subclasses override just what they need.
 */
package com.tormeren.net;

import com.tormeren.base.ui.LogHelper;

import io.reactivex.Observer;

/**
 * 简单网络请求观察者
 *
 */

public abstract class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onNext(T value) {

    }

    @Override
    public void onError(Throwable t) {
        LogHelper.logError(t, "发现异常");
    }

    @Override
    public void onComplete() {

    }

}
