/*
 * Interface with paired methods to add and remove an object from watching.
 */
package com.bytedance.crash;

public interface ILeakWatcher {

    void addWatch(Object obj);

    void removeWatch(Object obj);
}
