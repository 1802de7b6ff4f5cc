/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Binds a Cursor to its store; the store's lock stands for the native transaction.
 */
package io.objectbox;

public class Transaction {

    private final BoxStore store;
    private final boolean readOnly;

    Transaction(BoxStore store, boolean readOnly) {
        this.store = store;
        this.readOnly = readOnly;
    }

    public BoxStore getStore() {
        return store;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
