/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. A task that a Scheduler runs with one parameter.
 */
package io.objectbox.reactive;

public interface RunWithParam<T> {
    void run(T param);
}
