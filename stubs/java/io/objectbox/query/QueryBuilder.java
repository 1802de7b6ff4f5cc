/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Conditions are ANDed, as in ObjectBox; strings compare case-insensitively unless
 * StringOrder.CASE_SENSITIVE is given; a filter runs after the conditions. Results come in ID
 * order unless an order is set.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.internal.PropertyValues;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class QueryBuilder<T> {

    public enum StringOrder {
        CASE_INSENSITIVE,
        CASE_SENSITIVE
    }

    public static final int DESCENDING = 1;
    public static final int CASE_SENSITIVE = 2;
    public static final int NULLS_LAST = 8;

    private final Box<T> box;
    private final List<QueryFilter<T>> conditions = new ArrayList<>();
    private QueryFilter<T> filter;
    private Comparator<T> comparator;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return equal(property, value, StringOrder.CASE_INSENSITIVE);
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        return where(property, v -> value != null && v != null && (order == StringOrder.CASE_SENSITIVE
                ? value.equals(v) : value.equalsIgnoreCase(String.valueOf(v))));
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return where(property, v -> value != null && v != null && !value.equalsIgnoreCase(String.valueOf(v)));
    }

    public QueryBuilder<T> contains(Property<T> property, String value) {
        return where(property, v -> v != null && String.valueOf(v).toLowerCase().contains(value.toLowerCase()));
    }

    public QueryBuilder<T> startsWith(Property<T> property, String value) {
        return where(property, v -> v != null && String.valueOf(v).toLowerCase().startsWith(value.toLowerCase()));
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return where(property, v -> v != null && asLong(v) == value);
    }

    public QueryBuilder<T> notEqual(Property<T> property, long value) {
        return where(property, v -> v != null && asLong(v) != value);
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return equal(property, value ? 1 : 0);
    }

    public QueryBuilder<T> notEqual(Property<T> property, boolean value) {
        return notEqual(property, value ? 1 : 0);
    }

    public QueryBuilder<T> greater(Property<T> property, long value) {
        return where(property, v -> v != null && asLong(v) > value);
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return where(property, v -> v != null && asLong(v) < value);
    }

    public QueryBuilder<T> isNull(Property<T> property) {
        return where(property, v -> v == null);
    }

    public QueryBuilder<T> notNull(Property<T> property) {
        return where(property, v -> v != null);
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        return order(property, DESCENDING);
    }

    /**
     * Only DESCENDING, CASE_SENSITIVE and NULLS_LAST are read here, so other ObjectBox order flags
     * such as UNSIGNED or NULLS_ZERO have no effect in this stub.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<Object> values = (a, b) -> {
            if (a == null || b == null) {
                return a == b ? 0 : (a == null) == ((flags & NULLS_LAST) == 0) ? -1 : 1;
            }
            if (a instanceof String && (flags & CASE_SENSITIVE) == 0) {
                return ((String) a).compareToIgnoreCase((String) b);
            }
            if (a instanceof Boolean) {
                return Long.compare(asLong(a), asLong(b));
            }
            return ((Comparable) a).compareTo(b);
        };
        Comparator<T> next = (x, y) -> values.compare(PropertyValues.get(x, property), PropertyValues.get(y, property));
        if ((flags & DESCENDING) != 0) {
            next = next.reversed();
        }
        comparator = comparator == null ? next : comparator.thenComparing(next);
        return this;
    }

    public QueryBuilder<T> filter(QueryFilter<T> filter) {
        if (this.filter != null) {
            throw new UnsupportedOperationException("A filter was already defined, you can only assign one filter");
        }
        this.filter = filter;
        return this;
    }

    public Query<T> build() {
        List<QueryFilter<T>> all = new ArrayList<>(conditions);
        if (filter != null) {
            all.add(filter);
        }
        return new Query<>(box, all, comparator);
    }

    private interface Condition {
        boolean matches(Object value);
    }

    private QueryBuilder<T> where(Property<T> property, Condition condition) {
        conditions.add(entity -> condition.matches(PropertyValues.get(entity, property)));
        return this;
    }

    private static long asLong(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return ((Number) value).longValue();
    }
}
