// Stand-in for the maker's settings SDK: records which settings keys were read. No read is reported.
package com.bytedance.news.common.settings.api.exposed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExposedManager {
    private static final ExposedManager INSTANCE = new ExposedManager();
    private static final long START_TIME = System.currentTimeMillis();

    private final Set<String> exposedKeys = ConcurrentHashMap.newKeySet();

    public static ExposedManager getInstance(Context context) {
        return INSTANCE;
    }

    public void markExposed(String key) {
        exposedKeys.add(key);
    }

    public static boolean needsReporting(String key) {
        return false;
    }

    /** Milliseconds since the settings SDK was loaded. */
    public static long getSettingsUsingTime() {
        return System.currentTimeMillis() - START_TIME;
    }

    public static boolean isUseOneSpForAppSettingsStatic() {
        return false;
    }
}
