/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Runs an observer's delivery on some thread.
 */
package io.objectbox.reactive;

public interface Scheduler {
    <T> void run(RunWithParam<T> runnable, T param);
}
