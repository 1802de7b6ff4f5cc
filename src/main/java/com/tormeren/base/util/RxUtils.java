/*
 * Holds one shared transformer that subscribes an Observable on the io scheduler and delivers its
 * items on the Android main thread.
 */
package com.tormeren.base.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableTransformer;

/**
 * 描述 : Rx 工具类
 */

public class RxUtils {

    private static final ObservableTransformer schedulersTransformer =
            upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

    /**
     * The single raw transformer is cast to whatever T is asked for; this works because it changes
     * only schedulers and never the items.
     */
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> applyIo2MainSchedulers() {
        return (ObservableTransformer<T, T>) schedulersTransformer;
    }

}
