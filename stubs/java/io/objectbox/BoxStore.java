/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java), whose native core isn't served for
 * every machine: one pure-Java, in-memory store. Each BoxStore holds its own boxes; its lock stands
 * for ObjectBox's write transaction, a failed transaction is rolled back, and query observers hear
 * of a change once the outermost transaction has ended.
 */
package io.objectbox;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxStore implements Closeable {

    final Object lock = new Object();
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Runnable>> observers = new ConcurrentHashMap<>();
    private final ThreadLocal<Set<Class<?>>> changedInTx = new ThreadLocal<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ObjectBox-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean closed;

    BoxStore(List<EntityInfo<?>> entities) {
        for (EntityInfo<?> info : entities) {
            entityInfos.put(info.getEntityClass(), info);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
        Box<?> box = boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not a known entity");
            }
            synchronized (lock) {
                box = boxes.get(entityClass);
                if (box == null) {
                    box = new Box<>(this, info);
                    boxes.put(entityClass, box);
                }
            }
        }
        return (Box<T>) box;
    }

    public Collection<Class<?>> getAllEntityClasses() {
        return entityInfos.keySet();
    }

    public void runInTx(Runnable runnable) {
        Set<Class<?>> changed;
        synchronized (lock) {
            if (changedInTx.get() != null) {
                runnable.run();
                return;
            }
            changed = new LinkedHashSet<>();
            changedInTx.set(changed);
            Map<Box<?>, Object[]> snapshots = new HashMap<>();
            for (Box<?> box : boxes.values()) {
                snapshots.put(box, box.snapshot());
            }
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                for (Box<?> box : boxes.values()) {
                    Object[] snapshot = snapshots.get(box);
                    if (snapshot != null) {
                        box.restore(snapshot);
                    } else {
                        box.removeAll();
                    }
                }
                changed.clear();
                throw e;
            } finally {
                changedInTx.remove();
            }
        }
        for (Class<?> entityClass : changed) {
            for (Runnable observer : observersOf(entityClass)) {
                observer.run();
            }
        }
    }

    public <R> R callInTx(Callable<R> callable) throws Exception {
        List<R> result = new ArrayList<>(1);
        try {
            runInTx(() -> {
                try {
                    result.add(callable.call());
                } catch (Exception e) {
                    throw new TxException(e);
                }
            });
        } catch (TxException e) {
            throw (Exception) e.getCause();
        }
        return result.get(0);
    }

    public void runInTxAsync(Runnable runnable, TxCallback<Void> callback) {
        threadPool.submit(() -> {
            try {
                runInTx(runnable);
                if (callback != null) {
                    callback.txFinished(null, null);
                }
            } catch (Throwable failure) {
                if (callback != null) {
                    callback.txFinished(null, failure);
                }
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        threadPool.shutdown();
    }

    /** Called by a box inside a transaction when its content changed. */
    void changed(Class<?> entityClass) {
        changedInTx.get().add(entityClass);
    }

    /** Stand-in hook for query subscriptions: the observer runs after each change of the entity. */
    public void addObserver(Class<?> entityClass, Runnable observer) {
        observersOf(entityClass).add(observer);
    }

    public void removeObserver(Class<?> entityClass, Runnable observer) {
        observersOf(entityClass).remove(observer);
    }

    private List<Runnable> observersOf(Class<?> entityClass) {
        List<Runnable> list = observers.get(entityClass);
        if (list == null) {
            observers.putIfAbsent(entityClass, new CopyOnWriteArrayList<>());
            list = observers.get(entityClass);
        }
        return list;
    }

    private static final class TxException extends RuntimeException {
        TxException(Exception cause) {
            super(cause);
        }
    }
}
