/*
 * Stand-in for io.objectbox:objectbox-rxjava 2.x (not served): turns a query into an RxJava 2
 * Observable that emits the result list now and again after each change of the entity's box,
 * until it is disposed.
 */
package io.objectbox.rx;

import io.objectbox.query.Query;
import io.objectbox.reactive.DataSubscription;
import io.reactivex.Observable;

import java.util.List;

public abstract class RxQuery {

    public static <T> Observable<List<T>> observable(final Query<T> query) {
        return Observable.create(emitter -> {
            DataSubscription subscription = query.subscribe().observer(data -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(data);
                }
            });
            emitter.setCancellable(subscription::cancel);
        });
    }
}
