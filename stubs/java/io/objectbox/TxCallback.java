/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Called when an async transaction ends; error is null on success.
 */
package io.objectbox;

public interface TxCallback<T> {
    void txFinished(T result, Throwable error);
}
