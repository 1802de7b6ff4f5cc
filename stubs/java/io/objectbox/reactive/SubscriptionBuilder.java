/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Subscribes an observer to a query: it gets the result at once (unless onlyChanges) and
 * again after each transaction that changed the entity's box, on the scheduler if one is set,
 * else on the thread that subscribed or changed the data.
 */
package io.objectbox.reactive;

import io.objectbox.BoxStore;

import java.util.concurrent.Callable;

public class SubscriptionBuilder<T> {

    private final BoxStore store;
    private final Class<?> entityClass;
    private final Callable<T> source;
    private Scheduler scheduler;
    private boolean single;
    private boolean onlyChanges;

    public SubscriptionBuilder(BoxStore store, Class<?> entityClass, Callable<T> source) {
        this.store = store;
        this.entityClass = entityClass;
        this.source = source;
    }

    public SubscriptionBuilder<T> on(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public SubscriptionBuilder<T> single() {
        this.single = true;
        return this;
    }

    public SubscriptionBuilder<T> onlyChanges() {
        this.onlyChanges = true;
        return this;
    }

    /**
     * Keeps a strong reference in this stub, unlike ObjectBox, where the observer is held only
     * weakly and can be garbage collected.
     */
    public SubscriptionBuilder<T> weak() {
        return this;
    }

    public DataSubscription observer(DataObserver<T> observer) {
        Subscription subscription = new Subscription(observer);
        if (!single) {
            store.addObserver(entityClass, subscription);
        }
        if (!onlyChanges || single) {
            subscription.run();
        }
        return subscription;
    }

    private final class Subscription implements DataSubscription, Runnable {
        private final DataObserver<T> observer;
        private volatile boolean canceled;

        Subscription(DataObserver<T> observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            if (canceled) {
                return;
            }
            T data;
            try {
                data = source.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (scheduler != null) {
                scheduler.run(this::deliver, data);
            } else {
                deliver(data);
            }
        }

        private void deliver(T data) {
            if (!canceled) {
                observer.onData(data);
            }
        }

        @Override
        public void cancel() {
            canceled = true;
            store.removeObserver(entityClass, this);
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
