// Stand-in for the push settings SDK's manager (com.bytedance.push.settings.SettingsManager): its storage
// factory opens each storage as the SharedPreferences file of that name.
package com.bytedance.push.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.push.settings.storage.Storage;

public class SettingsManager {

    public interface StorageFactory {
        Storage create(Context context, boolean multiProcess, String storageKey, String scene);
    }

    private static final StorageFactory sStorageFactory = new StorageFactory() {
        @Override
        public Storage create(Context context, boolean multiProcess, String storageKey, String scene) {
            return new PreferencesStorage(context.getSharedPreferences(storageKey, Context.MODE_PRIVATE));
        }
    };

    public static StorageFactory getStorageFactory() {
        return sStorageFactory;
    }

    private static final class PreferencesStorage implements Storage {
        private final SharedPreferences mPreferences;

        PreferencesStorage(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        @Override
        public String getString(String key) {
            return mPreferences.getString(key, null);
        }

        @Override
        public String getString(String key, String defValue) {
            return mPreferences.getString(key, defValue);
        }

        @Override
        public boolean getBoolean(String key) {
            return mPreferences.getBoolean(key, false);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return mPreferences.getBoolean(key, defValue);
        }

        @Override
        public long getLong(String key) {
            return mPreferences.getLong(key, 0L);
        }

        @Override
        public long getLong(String key, long defValue) {
            return mPreferences.getLong(key, defValue);
        }

        @Override
        public int getInt(String key) {
            return mPreferences.getInt(key, 0);
        }

        @Override
        public int getInt(String key, int defValue) {
            return mPreferences.getInt(key, defValue);
        }

        @Override
        public float getFloat(String key) {
            return mPreferences.getFloat(key, 0f);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return mPreferences.getFloat(key, defValue);
        }

        @Override
        public SharedPreferences.Editor edit() {
            return mPreferences.edit();
        }
    }
}
