/*
 * Produces the raw route config text that the config source hands out. The source first reads the
 * locally stored setting. It then asks EffectiveSettings for the value under KEY, with that local
 * value as the default, and turns the result into text.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.trae.settings.api.EffectiveSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object VoiceTranscriptionRouteConfig {
    const val KEY = "voice_transcription_provider_config"

    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

    val source: VoiceTranscriptionRouteConfigSource = VoiceTranscriptionRouteConfigSource {
        val rawLocalConfig = runCatching {
            SettingsManager.obtain(IVoiceTranscriptionRouteSettings::class.java)
                ?.getVoiceTranscriptionProviderConfig()
        }.getOrNull()
        // Prefer the parsed map as default; fall back to the raw string when it isn't valid JSON.
        val defaultValue = rawLocalConfig
            ?.let { raw -> runCatching { gson.fromJson<Map<String, Any?>>(raw, mapType) }.getOrNull() }
            ?: rawLocalConfig

        // A String result passes through as is, a Map is serialized back to JSON text, and any
        // other type, null included, yields null.
        when (val remoteValue = EffectiveSettings.value(KEY, defaultValue)) {
            is String -> remoteValue
            is Map<*, *> -> gson.toJson(remoteValue)
            else -> null
        }
    }
}
