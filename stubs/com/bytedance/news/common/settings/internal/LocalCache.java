// Stand-in for the maker's settings SDK: the last settings payload received, kept in SharedPreferences
// when a context is known (in memory otherwise).
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCache {
    private static final String PREFS = "settings_local_cache";
    private static final String KEY_SETTINGS = "app_settings";
    private static final String KEY_TOKEN = "token";
    private static final LocalCache INSTANCE = new LocalCache();

    private SettingsData data;
    private boolean loaded;

    public static LocalCache getInstance(Context context) {
        INSTANCE.load(context);
        return INSTANCE;
    }

    private synchronized void load(Context context) {
        if (loaded || context == null) return;
        loaded = true;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SETTINGS, null);
        if (json == null || data != null) return;
        try {
            data = new SettingsData(new JSONObject(json), prefs.getString(KEY_TOKEN, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized SettingsData getLocalSettingsData(String token) {
        return data;
    }

    public synchronized void saveLocalSettingsData(Context context, SettingsData value) {
        data = value;
        if (context == null || value.getAppSettings() == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SETTINGS, value.getAppSettings().toString())
                .putString(KEY_TOKEN, value.getToken())
                .apply();
    }
}
