/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java), whose native core isn't served for
 * every machine: part of one pure-Java, in-memory store. Hands out a Cursor for a transaction.
 */
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities);
}
