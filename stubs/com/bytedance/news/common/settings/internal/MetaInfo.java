// Stand-in for the maker's settings SDK: per settings class, the version and payload token last applied
// to its storage (kept for the process).
package com.bytedance.news.common.settings.internal;

import android.content.Context;

import com.bytedance.news.common.settings.api.SettingsData;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MetaInfo {
    private static final MetaInfo INSTANCE = new MetaInfo();

    private final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private final Map<String, String> updateTokens = new ConcurrentHashMap<>();
    private final Set<String> oneSpMigrated = ConcurrentHashMap.newKeySet();

    public static MetaInfo getInstance(Context context) {
        return INSTANCE;
    }

    public int getSettingsVersion(String key) {
        Integer version = versions.get(key);
        return version != null ? version : 0;
    }

    public void setSettingsVersion(String key, int version) {
        versions.put(key, version);
    }

    /** True when the local payload is newer than what was last applied to this key's storage. */
    public boolean needUpdate(String key, String token) {
        SettingsData local = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData(token);
        return local != null && !Objects.equals(local.getToken(), updateTokens.get(key));
    }

    public boolean isOneSpMigrateDone(String key) {
        return oneSpMigrated.contains(key);
    }

    public void setOneSpMigrateDone(String key) {
        oneSpMigrated.add(key);
    }

    public void setStorageKeyUpdateToken(String key, String token) {
        if (token == null) updateTokens.remove(key);
        else updateTokens.put(key, token);
    }
}
