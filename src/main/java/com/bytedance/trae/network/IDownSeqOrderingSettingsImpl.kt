/*
 * Implements the batch_push_switch settings over an optional Storage: getConfig reads the stored
 * string and records that the key was used, while updateSettings copies the key from incoming or
 * locally cached SettingsData into storage. When no data is passed, updateSettings decides whether
 * to load the local cache by comparing VERSION with the version MetaInfo recorded and by checking
 * one-SP migration state. After a write it applies the storage and saves the data's token in
 * MetaInfo. Without a Storage, reads return an empty string and updates persist nothing.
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
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * A null mStorage makes getConfig return an empty string and makes updateSettings skip its write
 * step.
 */
class `IDownSeqOrderingSettings$$Impl`(mStorage: Storage?) : IDownSeqOrderingSettings {

    companion object {
        /**
         * Compared with the version MetaInfo stores under SETTING_APPNAME; a mismatch makes a
         * null-data update load the local cache.
         */
        private const val VERSION = 770105972
        private val GSON = Gson()
        /**
         * Key under which MetaInfo keeps this interface's version, one-SP migration flag and
         * update token.
         */
        private const val SETTING_APPNAME = "batch_push_switch_com.bytedance.trae.network.IDownSeqOrderingSettings"
    }

    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    private val mStorage: Storage? = mStorage
    /**
     * Creates no instances: create returns null for any class.
     */
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            return null
        }
    }
    private val mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private val iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getConfig(): String {
        // Each read marks the key as exposed; when reporting is requested and an IEnsure exists,
        // the read is reported with the key, usage time and thread name.
        mExposedManager.markExposed("batch_push_switch")
        if (ExposedManager.needsReporting("batch_push_switch") && iEnsure != null) {
            val extra = HashMap<String, String?>()
            extra["settings_key"] = "batch_push_switch"
            extra["settings_time"] = ExposedManager.getSettingsUsingTime().toString()
            extra["settings_thread_name"] = Thread.currentThread().name
            iEnsure.ensureNotReachHere("get settings key = batch_push_switch", extra)
        }
        // An absent storage and a missing key both give an empty string, so callers cannot tell
        // these apart from a stored empty value.
        return if (mStorage != null) {
            if (mStorage.contains("batch_push_switch")) {
                mStorage.getString("batch_push_switch")
            } else {
                ""
            }
        } else {
            ""
        }
    }

    override fun updateSettings(settingsData: SettingsData?) {
        var data = settingsData
        val metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        // Null settingsData means the method chooses cached data itself; non-null data goes
        // straight to the write step.
        if (data == null) {
            // On a version mismatch the cache is loaded and VERSION recorded, so later null-data
            // calls take the else branch; in one-SP mode VERSION is recorded only if cached data
            // was found.
            if (VERSION != metaInfo.getSettingsVersion(SETTING_APPNAME)) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            metaInfo.setSettingsVersion(SETTING_APPNAME, VERSION)
                        }
                    } else {
                        metaInfo.setSettingsVersion(SETTING_APPNAME, VERSION)
                    }
                } catch (e: Throwable) {
                    // If the one-SP check throws, VERSION is still recorded when data was loaded,
                    // and the error is reported.
                    if (data != null) {
                        metaInfo.setSettingsVersion(SETTING_APPNAME, VERSION)
                    }
                    if (iEnsure != null) {
                        iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            } else {
                // With matching versions the cache is loaded when MetaInfo reports an update is
                // needed; otherwise, in one-SP mode, it is loaded only until the migration is
                // marked done.
                if (metaInfo.needUpdate(SETTING_APPNAME, "")) {
                    data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                } else {
                    try {
                        if (data == null) {
                            val isUseOneSp = ExposedManager.isUseOneSpForAppSettingsStatic()
                            if (isUseOneSp) {
                                val isMigrateDone = metaInfo.isOneSpMigrateDone(SETTING_APPNAME)
                                if (!isMigrateDone) {
                                    data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                                    metaInfo.setOneSpMigrateDone(SETTING_APPNAME)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        if (iEnsure != null) {
                            iEnsure.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                        }
                    }
                }
            }
        }
        if (data != null && mStorage != null) {
            val settings: JSONObject? = data.getAppSettings()
            // The key is written only if present, yet storage is applied and the token saved
            // either way; settings lacking batch_push_switch leave the stored value unchanged but
            // still update the token.
            if (settings != null && settings.has("batch_push_switch")) {
                mStorage.putString("batch_push_switch", settings.optString("batch_push_switch"))
            }
            mStorage.apply()
            metaInfo.setStorageKeyUpdateToken(SETTING_APPNAME, data.getToken())
        }
    }

    fun updateSettings() {}
}
