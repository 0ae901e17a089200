// Stand-in for the thread-platform SDK's named pool (com.bytedance.platform.thread), absent from the tree.
package com.bytedance.platform.thread;

public interface IPoolName {
    String getName();
}
