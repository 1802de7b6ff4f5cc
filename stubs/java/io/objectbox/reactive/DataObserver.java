/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Receives the data of a subscription.
 */
package io.objectbox.reactive;

public interface DataObserver<T> {
    void onData(T data);
}
