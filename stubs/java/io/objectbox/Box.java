/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java), whose native core isn't served for
 * every machine: part of one pure-Java, in-memory store. A box keeps copies of its objects by ID,
 * in ID order; put goes through the entity's generated Cursor, which assigns the ID.
 */
package io.objectbox;

import io.objectbox.internal.PropertyValues;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class Box<T> {

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private TreeMap<Long, T> objects = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    public BoxStore getStore() {
        return store;
    }

    public EntityInfo<T> getEntityInfo() {
        return entityInfo;
    }

    public Class<T> getEntityClass() {
        return entityInfo.getEntityClass();
    }

    public long getId(T entity) {
        return entityInfo.getIdGetter().getId(entity);
    }

    public long put(T entity) {
        long[] id = new long[1];
        store.runInTx(() -> {
            Cursor<T> cursor = entityInfo.getCursorFactory().createCursor(new Transaction(store, false), 0, store);
            id[0] = cursor.put(entity);
            objects.put(id[0], PropertyValues.copy(entityInfo, entity));
            store.changed(getEntityClass());
        });
        return id[0];
    }

    @SafeVarargs
    public final void put(T... entities) {
        put(Arrays.asList(entities));
    }

    public void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.runInTx(() -> {
            for (T entity : entities) {
                put(entity);
            }
        });
    }

    public T get(long id) {
        // Reads wait on the store's lock, so they block while another thread runs a transaction;
        // ObjectBox lets reads run alongside a write.
        synchronized (store.lock) {
            T stored = objects.get(id);
            return stored == null ? null : PropertyValues.copy(entityInfo, stored);
        }
    }

    public List<T> getAll() {
        synchronized (store.lock) {
            List<T> all = new ArrayList<>(objects.size());
            for (T stored : objects.values()) {
                all.add(PropertyValues.copy(entityInfo, stored));
            }
            return all;
        }
    }

    public boolean contains(long id) {
        synchronized (store.lock) {
            return objects.containsKey(id);
        }
    }

    public long count() {
        synchronized (store.lock) {
            return objects.size();
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public boolean remove(long id) {
        boolean[] removed = new boolean[1];
        store.runInTx(() -> {
            removed[0] = objects.remove(id) != null;
            if (removed[0]) {
                store.changed(getEntityClass());
            }
        });
        return removed[0];
    }

    public void remove(T entity) {
        remove(getId(entity));
    }

    @SafeVarargs
    public final void remove(T... entities) {
        remove(Arrays.asList(entities));
    }

    public void remove(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        store.runInTx(() -> {
            for (T entity : entities) {
                remove(getId(entity));
            }
        });
    }

    public void removeAll() {
        store.runInTx(() -> {
            if (!objects.isEmpty()) {
                objects.clear();
                store.changed(getEntityClass());
            }
        });
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** Called by the completing collect call of a put: keeps a given ID, or hands out the next one. */
    long assignId(long key) {
        if (key == 0) {
            return ++lastId;
        }
        lastId = Math.max(lastId, key);
        return key;
    }

    Object[] snapshot() {
        return new Object[]{new TreeMap<>(objects), lastId};
    }

    @SuppressWarnings("unchecked")
    void restore(Object[] snapshot) {
        objects = (TreeMap<Long, T>) snapshot[0];
        lastId = (Long) snapshot[1];
    }
}
