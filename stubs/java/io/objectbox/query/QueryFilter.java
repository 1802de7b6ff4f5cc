/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Keeps an object in a query's result when keep returns true.
 */
package io.objectbox.query;

public interface QueryFilter<T> {
    boolean keep(T entity);
}
