/*
 * Keeps one setting, "token_refresh_config", for the settings interface, backed by a nullable
 * Storage. updateSettings decides which SettingsData to use and copies the key's raw JSON string
 * from its app settings into storage. The config getter then resolves the value in order from
 * mStickySettings, mCachedSettings, and finally by parsing the stored string with Gson. A value
 * the getter returns non-null is kept in mStickySettings, which updateSettings never clears, so
 * later reads in the same instance return it even after a newer string is stored.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.news.common.settings.api.Storage
import com.bytedance.news.common.settings.api.exposed.ExposedManager
import com.bytedance.news.common.settings.internal.GlobalConfig
import com.bytedance.news.common.settings.internal.IEnsureWrapper
import com.bytedance.news.common.settings.internal.InstanceCreator
import com.bytedance.news.common.settings.internal.LocalCache
import com.bytedance.news.common.settings.internal.MetaInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap

/**
 * With a null storage the getter can only return values already held in its maps, and
 * updateSettings writes nothing.
 */
class `ITokenRefreshSettings$$Impl`(private var mStorage: Storage?) : ITokenRefreshSettings {
    /**
     * Holds the first non-null config the getter resolves; it is checked first on every read.
     */
    private val mStickySettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    /**
     * Holds the parsed storage value; updateSettings removes it when it writes a new string so the
     * next read that misses mStickySettings parses again.
     */
    private val mCachedSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(clazz: Class<T>): T? = null
    }
    private val mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private val iEnsure = IEnsureWrapper.getInstance()

    private companion object {
        val GSON: Gson = Gson()
        const val VERSION: Int = -264014804
    }

    override val config: JsonObject?
        get() {
            // Every read marks the key as exposed, and when reporting is required and iEnsure
            // exists it also reports the key, the settings time and the reading thread.
            mExposedManager.markExposed("token_refresh_config")
            if (ExposedManager.needsReporting("token_refresh_config") && iEnsure != null) {
                val params = HashMap<String, String>()
                params["settings_key"] = "token_refresh_config"
                params["settings_time"] = ExposedManager.getSettingsUsingTime().toString()
                params["settings_thread_name"] = Thread.currentThread().name
                iEnsure.ensureNotReachHere("get settings key = token_refresh_config", params)
            }
            var value: JsonObject?
            if (mStickySettings.containsKey("token_refresh_config")) {
                value = mStickySettings["token_refresh_config"] as JsonObject?
            } else {
                if (mCachedSettings.containsKey("token_refresh_config")) {
                    value = mCachedSettings["token_refresh_config"] as JsonObject?
                } else {
                    val storage = mStorage
                    value = null
                    if (storage != null && storage.contains("token_refresh_config")) {
                        var string = storage.getString("token_refresh_config")
                        // A parse failure is only printed and leaves value null, so nothing is
                        // cached and the next read tries to parse again.
                        try {
                            value = GSON.fromJson<JsonObject>(string, object : TypeToken<JsonObject>() {}.type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (value != null) {
                        mCachedSettings["token_refresh_config"] = value
                    }
                }
                // A value found in the cache is also copied here, so from then on the sticky
                // branch answers every read.
                if (value != null) {
                    mStickySettings["token_refresh_config"] = value
                }
            }
            return value
        }

    override fun updateSettings(settings: SettingsData?) {
        var metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        var settingsData = settings
        // With no settings passed in, local settings data is loaded only in the three cases below.
        if (settingsData == null) {
            // A stored version that differs from VERSION loads local data and records VERSION; in
            // one-SP mode VERSION is recorded only when data was found, so a failed load is
            // retried on the next call.
            if (VERSION != metaInfo.getSettingsVersion("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingsData != null) {
                            metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings", VERSION)
                        }
                    } else {
                        metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    // On an error the version is still recorded if data was loaded, and the error
                    // is reported.
                    if (settingsData != null) {
                        metaInfo.setSettingsVersion("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings", VERSION)
                    }
                    if (iEnsure != null) {
                        iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            } else if (metaInfo.needUpdate("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings", "")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // Otherwise, in one-SP mode, local data is loaded once for the migration and
                    // the migration is then marked done so it is not repeated.
                    if (settingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !metaInfo.isOneSpMigrateDone("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings")) {
                        settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        metaInfo.setOneSpMigrateDone("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings")
                    }
                } catch (e: Throwable) {
                    if (iEnsure != null) {
                        iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            }
        }
        var storage = mStorage
        if (settingsData != null && storage != null) {
            var appSettings = settingsData.appSettings
            // The string is stored as given, and the cache entry is dropped only when the key is
            // present.
            if (appSettings != null && appSettings.has("token_refresh_config")) {
                storage.putString("token_refresh_config", appSettings.optString("token_refresh_config"))
                mCachedSettings.remove("token_refresh_config")
            }
            // Storage is applied and the update token is recorded even when the key is absent from
            // the app settings.
            storage.apply()
            metaInfo.setStorageKeyUpdateToken("nova_settings_com.bytedance.trae.network.ITokenRefreshSettings", settingsData.getToken())
        }
    }

    /**
     * This no-argument overload does nothing.
     */
    fun updateSettings() {
    }
}
