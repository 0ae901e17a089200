// Stand-in for the push settings SDK's value converter (com.bytedance.push.settings), absent from the tree.
package com.bytedance.push.settings;

public interface ITypeConverter<T> {
    T to(String stored);

    String from(T value);
}
