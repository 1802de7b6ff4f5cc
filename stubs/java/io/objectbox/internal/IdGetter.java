/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Reads an object's ID; 0 means the object was never put.
 */
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
