package com.tormeren.base.util;

import io.reactivex.android.b.a;
import io.reactivex.i;

/**
 * 描述 : Rx 工具类
 */

public class RxUtils {

    /**
     * One shared instance for every caller. Because it is raw, the cast below can hand it out for
     * any T without allocating.
     */
    private static final i schedulersTransformer =
            upstream -> upstream.b(io.reactivex.e.a.b())
                    .a(a.a());

    @SuppressWarnings("unchecked")
    public static <T> i<T, T> applyIo2MainSchedulers() {
        return (i<T, T>) schedulersTransformer;
    }

}
