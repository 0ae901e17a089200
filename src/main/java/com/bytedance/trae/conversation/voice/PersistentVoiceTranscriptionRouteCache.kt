/*
 * Keeps the last raw route config string in a private SharedPreferences file under a single key,
 * so it can be read again after the process restarts.
 */
package com.bytedance.trae.conversation.voice

import android.content.Context
import com.bytedance.trae.common.apphost.AppHost

internal object PersistentVoiceTranscriptionRouteCache : VoiceTranscriptionRouteCache {
    private const val PREFS_NAME = "voice_transcription_route_config"
    private const val LAST_GOOD_KEY = "last_good"

    /**
     * Returns null until write has stored a value.
     */
    override fun read(): String? {
        return AppHost.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(LAST_GOOD_KEY, null)
    }

    override fun write(rawConfig: String) {
        AppHost.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(LAST_GOOD_KEY, rawConfig)
            .apply()
    }
}
