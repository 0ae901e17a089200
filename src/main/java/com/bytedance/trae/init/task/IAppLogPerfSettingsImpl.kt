/*
 * Implements IAppLogPerfSettings over a Storage that holds a single string setting,
 * bdtracker_perf_config. Each read marks the key exposed, may send a report through IEnsure, and
 * returns the stored string or an empty one. updateSettings copies the key from the app-settings
 * JSON of a SettingsData into storage. When that data is null, it uses MetaInfo's stored version,
 * its update check and the one-SP migration flag to decide whether to load data from LocalCache
 * instead.
 */
package com.bytedance.trae.init.task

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
import java.util.concurrent.ConcurrentHashMap

class `IAppLogPerfSettings$$Impl`(private var mStorage: Storage?) : IAppLogPerfSettings  {

    companion object {
        /**
         * This value is compared with the version that MetaInfo holds for this settings key, and a
         * mismatch forces a reload from LocalCache.
         */
        private const val VERSION = -803569841
        private val GSON = Gson()
    }

    private val mStickySettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mCachedSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T : Any?> create(c: Class<T>): T? {
            return null
        }
    }
    private val mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private val iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    /**
     * The result is never null: missing storage, an absent key or a null stored string each give
     * an empty string.
     */
    override fun getBdTrackerPerfConfig(): String {
        val bizKey = "bdtracker_perf_config"
        // Each read is marked exposed first. When ExposedManager asks for reporting, the key, the
        // settings-using time and the thread name go to IEnsure as a report, and the read still
        // goes ahead.
        mExposedManager.markExposed(bizKey)
        if (ExposedManager.needsReporting(bizKey)) {
            iEnsure?.run {
                val reportInfo = HashMap<String, String>()
                reportInfo["settings_key"] = bizKey
                reportInfo["settings_time"] = ExposedManager.getSettingsUsingTime().toString()
                reportInfo["settings_thread_name"] = Thread.currentThread().name
                ensureNotReachHere("get settings key = $bizKey", reportInfo)
            }
        }
        return mStorage?.run {
            if (contains(bizKey)) {
                getString(bizKey)
            }else ""
        }?: ""
    }

    /**
     * Non-null data skips the branches below and is written directly; null data lets them choose
     * whether to fall back to LocalCache.
     */
    override fun updateSettings(data: SettingsData?) {
        var settingData: SettingsData? = data
        val metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            val token = ""
            // On a version mismatch, data is loaded from LocalCache and then VERSION is recorded.
            // In one-SP mode the version is written only if data loaded, so a null load keeps the
            // mismatch and the next call with null data tries the load again.
            if (VERSION != metaInfo
                    .getSettingsVersion("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings")) {
                settingData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData(token)
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingData != null) {
                            metaInfo
                                    .setSettingsVersion("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings", VERSION)
                        }
                    } else {
                        metaInfo
                                .setSettingsVersion("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    // If the one-SP check throws, the version is still recorded when data loaded,
                    // and the error is reported instead of rethrown.
                    if (settingData != null) {
                        metaInfo
                                .setSettingsVersion("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings", VERSION)
                    }
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            } else if (metaInfo.needUpdate("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings", token)) {
                settingData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData(token)
            } else {
                try {
                    // Otherwise data is loaded once more only to finish a pending one-SP
                    // migration, which is then marked done so later calls skip this load.
                    if (settingData == null
                            && ExposedManager.isUseOneSpForAppSettingsStatic()
                            && !metaInfo.isOneSpMigrateDone("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings")) {
                        settingData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData(token)
                        metaInfo.setOneSpMigrateDone("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings")
                    }
                } catch (e2: Throwable) {
                    iEnsure?.ensureNotReachHere(e2, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }
        val storage = mStorage
        storage?.run {
            settingData?.run {
                val obj = getAppSettings()
                if (obj != null) {
                    val bizKey = "bdtracker_perf_config"
                    // A missing key leaves the previously stored value untouched.
                    if (obj.has(bizKey)) {
                        putString(bizKey, obj.optString(bizKey))
                    }
                }
                // apply() and the token update still run when the JSON lacked the key.
                apply()
                val token2: String? = getToken()
                metaInfo
                        .setStorageKeyUpdateToken("nova_settings_com.bytedance.trae.init.task.IAppLogPerfSettings", token2)
            }
        }
    }

    fun updateSettings() {

    }

}
