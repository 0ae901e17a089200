/*
 * Typed reads from one named storage, each type with and without an explicit default, plus the
 * platform editor for writes.
 */
package com.bytedance.push.settings.storage;

import android.content.SharedPreferences;

/**
 * A named settings storage; the one-argument getters read with the type's zero value as default.
 */
public interface Storage {

    String getString(String key);

    String getString(String key, String defValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    long getLong(String key);

    long getLong(String key, long defValue);

    int getInt(String key);

    int getInt(String key, int defValue);

    float getFloat(String key);

    float getFloat(String key, float defValue);

    /**
     * Changes made through the returned editor take effect only once the caller commits or applies
     * them.
     */
    SharedPreferences.Editor edit();
}
