/*
 * Callback interface with a single query: whether an activity message exists.
 */
package com.bytedance.crash;

public interface IAnrMessageCallback {
    boolean hasActivityMsg();

}
