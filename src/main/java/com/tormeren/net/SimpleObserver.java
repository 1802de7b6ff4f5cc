package com.tormeren.net;

import com.tormeren.base.ui.LogHelper;

import io.reactivex.j;

/**
 * 简单网络请求观察者
 *
 */

public abstract class SimpleObserver<T> implements j<T> {

    @Override
    public void a(io.reactivex.disposables.b d) {

    }

    @Override
    public void a_(T value) {

    }

    @Override
    public void a(Throwable t) {
        LogHelper.logError(t, "发现异常");
    }

    @Override
    public void m_() {

    }

}
