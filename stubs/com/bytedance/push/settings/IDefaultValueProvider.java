// Stand-in for the push settings SDK's default-value provider (com.bytedance.push.settings), absent from the tree.
package com.bytedance.push.settings;

public interface IDefaultValueProvider<T> {
    T create();
}
