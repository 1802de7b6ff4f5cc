/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Each run reads the box afresh; subscribe() tells an observer the result now and after
 * every change of the entity's box.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.reactive.SubscriptionBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query<T> {

    private final Box<T> box;
    private final List<QueryFilter<T>> conditions;
    private final Comparator<T> comparator;

    Query(Box<T> box, List<QueryFilter<T>> conditions, Comparator<T> comparator) {
        this.box = box;
        this.conditions = conditions;
        this.comparator = comparator;
    }

    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (T entity : box.getAll()) {
            if (keeps(entity)) {
                result.add(entity);
            }
        }
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    public List<T> find(long offset, long limit) {
        List<T> all = find();
        int from = (int) Math.min(offset, all.size());
        int to = limit == 0 ? all.size() : (int) Math.min(from + limit, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    public T findFirst() {
        List<T> result = find();
        return result.isEmpty() ? null : result.get(0);
    }

    public T findUnique() {
        List<T> result = find();
        if (result.size() > 1) {
            throw new IllegalStateException("Query does not have a unique result (result count: " + result.size() + ")");
        }
        return result.isEmpty() ? null : result.get(0);
    }

    public long[] findIds() {
        List<T> result = find();
        long[] ids = new long[result.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = box.getId(result.get(i));
        }
        return ids;
    }

    public long count() {
        return find().size();
    }

    public long remove() {
        List<T> result = find();
        box.remove(result);
        return result.size();
    }

    public SubscriptionBuilder<List<T>> subscribe() {
        return new SubscriptionBuilder<>(box.getStore(), box.getEntityClass(), this::find);
    }

    /**
     * Does nothing in this stub; in ObjectBox, close frees the query's native resources.
     */
    public void close() {
    }

    private boolean keeps(T entity) {
        for (QueryFilter<T> condition : conditions) {
            if (!condition.keep(entity)) {
                return false;
            }
        }
        return true;
    }
}
