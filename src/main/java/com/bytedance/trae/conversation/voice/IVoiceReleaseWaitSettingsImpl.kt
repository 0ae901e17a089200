/*
 * Implements the voice release wait setting on a key-value Storage. The getter reads one string
 * key straight from Storage on every call, so a value written by updateSettings shows on the next
 * read. When updateSettings gets no payload, it checks MetaInfo's stored version, its needUpdate
 * answer and a one-time migration flag to decide whether to load one from LocalCache. A payload's
 * value is then written to Storage, committed, and its token recorded in MetaInfo.
 */
package com.bytedance.trae.conversation.voice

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

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

class `IVoiceReleaseWaitSettings$$Impl`(
    private val mStorage: Storage?,
) : IVoiceReleaseWaitSettings {
    private val mStickySettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mTransientSettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mCachedSettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mInstanceCreator: InstanceCreator? = object : InstanceCreator {
        override fun <T> create(c: Class<T>?): T? = null
    }

    private val mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private val iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getVoiceReleaseWaitConfig(): String {
        mExposedManager.markExposed("voice_release_wait_config")
        // Reporting needs both ExposedManager's needsReporting answer for this key and a non-null
        // IEnsure; the map sends the key, the settings using time and the calling thread's name.
        if (ExposedManager.needsReporting("voice_release_wait_config") && iEnsure != null) {
            val map = HashMap<String?, String?>()
            map.put("settings_key", "voice_release_wait_config")
            map.put("settings_time", ExposedManager.getSettingsUsingTime().toString() + "")
            map.put("settings_thread_name", Thread.currentThread().getName())
            iEnsure.ensureNotReachHere("get settings key = voice_release_wait_config", map)
        }
        // Callers never get null: with no Storage, or a Storage without the key, the result is an
        // empty string.
        return mStorage?.takeIf { it.contains("voice_release_wait_config") }?.getString("voice_release_wait_config") ?: ""
    }

    fun updateSettings() {
    }

    /**
     * A payload that is passed skips the cache decisions and goes straight to the write step.
     */
    override fun updateSettings(data: SettingsData?) {
        var data = data
        val instance = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            // A stored version that differs from VERSION forces a reload from LocalCache; for
            // example a stored 1 differs from 777643655, so local data is loaded.
            if (VERSION != instance.getSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // In one-SP mode the version is saved only when local data was found, so an
                    // empty cache is tried again next call; otherwise it is saved at once.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings", VERSION)
                        }
                    } else {
                        instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    // If the mode check throws, the version is still saved when data was found,
                    // and the error is reported.
                    if (data != null) {
                        instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings", VERSION)
                    }

                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            } else if (instance.needUpdate("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings", "")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // In one-SP mode the local data is loaded once and the migration flag is set,
                    // so later calls that see the flag skip this branch.
                    if (data == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !instance.isOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings")) {
                        data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        instance.setOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings")
                    }
                } catch (e: Throwable) {
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }

        // With either the payload or the Storage missing, nothing is written and no token is
        // recorded.
        if (data != null && mStorage != null) {
            val appSettings: JSONObject? = data.getAppSettings()
            // A payload without this key leaves the stored value as it is, but apply and the token
            // update still run.
            if (appSettings != null && appSettings.has("voice_release_wait_config")) {
                mStorage.putString("voice_release_wait_config", appSettings.optString("voice_release_wait_config"))
            }

            mStorage.apply()
            instance.setStorageKeyUpdateToken("nova_settings_com.bytedance.trae.conversation.voice.IVoiceReleaseWaitSettings", data.getToken())
        }
    }

    companion object {
        private const val VERSION = 777643655
        private val GSON = Gson()
    }
}
