/*
 * Stand-in for ObjectBox 2.x's io.objectbox:objectbox-android (its native core isn't served for
 * every machine): part of one pure-Java, in-memory store. Delivers subscription data on a looper.
 */
package io.objectbox.android;

import android.os.Handler;
import android.os.Looper;

import io.objectbox.reactive.RunWithParam;
import io.objectbox.reactive.Scheduler;

public class AndroidScheduler extends Handler implements Scheduler {

    /**
     * New each call; ObjectBox keeps one.
     */
    public static Scheduler mainThread() {
        return new AndroidScheduler(Looper.getMainLooper());
    }

    public AndroidScheduler(Looper looper) {
        super(looper);
    }

    @Override
    public <T> void run(RunWithParam<T> runnable, T param) {
        post(() -> runnable.run(param));
    }
}
