// Stand-in for the maker's settings SDK: the key-value storage a generated settings class reads and writes.
package com.bytedance.news.common.settings.api;

public interface Storage {
    boolean contains(String key);

    String getString(String key);

    void putString(String key, String value);

    void apply();
}
