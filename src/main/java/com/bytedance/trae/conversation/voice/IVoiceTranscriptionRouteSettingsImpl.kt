/*
 * Implements the voice transcription provider setting on a key-value Storage, with the getter
 * memoizing its first result in mStickySettings. The first read takes the string from Storage, or
 * an empty string, and stores it in the sticky map; later reads on this instance return that
 * value. updateSettings writes payload values into Storage, loading a payload from LocalCache when
 * none is given, based on MetaInfo's version, needUpdate and migration state. It never touches
 * mStickySettings, so once a value is memoized, later writes do not change what the getter
 * returns.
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

class `IVoiceTranscriptionRouteSettings$$Impl`(
    private val mStorage: Storage?,
) : IVoiceTranscriptionRouteSettings {
    /**
     * Holds the value from the first getter call; nothing in this class removes or replaces it.
     */
    private val mStickySettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mTransientSettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mCachedSettings: ConcurrentHashMap<String?, Any?> = ConcurrentHashMap<String?, Any?>()
    private val mInstanceCreator: InstanceCreator? = object : InstanceCreator {
        override fun <T> create(c: Class<T>?): T? = null
    }

    private val mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private val iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getVoiceTranscriptionProviderConfig(): String {
        mExposedManager.markExposed("voice_transcription_provider_config")
        if (ExposedManager.needsReporting("voice_transcription_provider_config") && iEnsure != null) {
            val map = HashMap<String?, String?>()
            map.put("settings_key", "voice_transcription_provider_config")
            map.put("settings_time", ExposedManager.getSettingsUsingTime().toString() + "")
            map.put("settings_thread_name", Thread.currentThread().getName())
            iEnsure.ensureNotReachHere("get settings key = voice_transcription_provider_config", map)
        }
        // A memoized value wins over Storage, even an empty string memoized from a missing key.
        val localSetting = mStickySettings.get("voice_transcription_provider_config") as String?
        if (localSetting != null) {
            return localSetting
        } else {
            // With no Storage or no key this yields an empty string, which is memoized like any
            // other value, so a key written later is not seen by this instance.
            val mmkvSetting = mStorage?.takeIf { it.contains("voice_transcription_provider_config") }?.getString("voice_transcription_provider_config") ?: ""
            if (null != mmkvSetting) {
                mStickySettings.put("voice_transcription_provider_config", mmkvSetting)
            }

            return mmkvSetting
        }
    }

    fun updateSettings() {
    }

    /**
     * With data null, a pending load comes from LocalCache when the stored version differs,
     * needUpdate says so, or a one-SP migration is pending.
     */
    override fun updateSettings(data: SettingsData?) {
        var data = data
        val instance = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            // For example a stored 1 differs from 247854422, so local data is loaded, and whether
            // the version is saved depends on the one-SP mode.
            if (VERSION != instance.getSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // In one-SP mode the version is saved only when local data exists, so an empty
                    // cache is tried again next call.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings", VERSION)
                        }
                    } else {
                        instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    if (data != null) {
                        instance.setSettingsVersion("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings", VERSION)
                    }

                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            } else if (instance.needUpdate("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings", "")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // The migration flag is set right after the load, so later calls that see it
                    // skip this branch.
                    if (data == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !instance.isOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings")) {
                        data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        instance.setOneSpMigrateDone("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings")
                    }
                } catch (e: Throwable) {
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }

        // Without a payload or a Storage, nothing is written and no token is recorded.
        if (data != null && mStorage != null) {
            val appSettings: JSONObject? = data.getAppSettings()
            // A payload lacking the key leaves Storage unchanged; apply and the token update still
            // run.
            if (appSettings != null && appSettings.has("voice_transcription_provider_config")) {
                mStorage.putString("voice_transcription_provider_config", appSettings.optString("voice_transcription_provider_config"))
            }

            mStorage.apply()
            instance.setStorageKeyUpdateToken("nova_settings_com.bytedance.trae.conversation.voice.IVoiceTranscriptionRouteSettings", data.getToken())
        }
    }

    companion object {
        private const val VERSION = 247854422
        private val GSON = Gson()
    }
}
