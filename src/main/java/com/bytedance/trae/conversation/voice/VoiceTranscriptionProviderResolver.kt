/*
 * Chooses which transcription session to build from the current route snapshot, and logs that
 * choice. createSession reads one snapshot, logs it, then asks the matching factory for a session,
 * or throws when the route is DISABLED. selectedProviderOrNull maps the route to a provider
 * without building anything. Each call takes its own snapshot, so two calls may see different
 * routes. All three collaborators are constructor defaults, so they can be replaced, for example
 * with fakes.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.voice.doubao.DoubaoTranscriptionSession
import com.bytedance.trae.utils.logger.FLogger
import org.json.JSONObject

internal class VoiceTranscriptionProviderResolver(
    private val doubaoSessionFactory: DoubaoTranscriptionSessionFactory = DoubaoTranscriptionSessionFactory {
        DoubaoTranscriptionSession()
    },
    private val routeProvider: VoiceTranscriptionRouteProvider = LocalVoiceTranscriptionRouteProvider,
    private val rtcSessionFactory: VoiceTranscriptionSessionFactory = VoiceTranscriptionSessionFactory {
        RtcTranscriptionSession()
    }
) {
    fun createSession(): VoiceTranscriptionSession {
        val selected = routeProvider.snapshot()
        logProviderSelection(selected)
        // The when covers every enum value, so adding a route needs a new branch here and in
        // selectedProviderOrNull.
        return when (selected.route) {
            VoiceTranscriptionRoute.RTC -> rtcSessionFactory.create()
            VoiceTranscriptionRoute.DOUBAO -> doubaoSessionFactory.create()
            VoiceTranscriptionRoute.DISABLED -> throw VoiceTranscriptionDisabledException()
        }
    }

    fun selectedProviderOrNull(): VoiceTranscriptionProvider? {
        return when (routeProvider.snapshot().route) {
            VoiceTranscriptionRoute.RTC -> VoiceTranscriptionProvider.RTC
            VoiceTranscriptionRoute.DOUBAO -> VoiceTranscriptionProvider.DOUBAO
            VoiceTranscriptionRoute.DISABLED -> null
        }
    }

    private fun logProviderSelection(selected: VoiceTranscriptionRouteSnapshot) {
        // runCatching swallows any failure while building or writing the log line, so logging
        // cannot stop createSession from returning a session.
        runCatching {
            val selectionReason = when (selected.source) {
                VoiceTranscriptionRouteSource.REMOTE -> "settings_remote"
                VoiceTranscriptionRouteSource.LAST_GOOD -> "settings_last_good"
                VoiceTranscriptionRouteSource.DEFAULT -> "settings_default"
                VoiceTranscriptionRouteSource.ENTERPRISE_POLICY -> "enterprise_policy"
            }
            // Only the DOUBAO route is tagged as using a server short token; RTC and DISABLED log
            // not_applicable.
            val credentialSource = if (selected.route == VoiceTranscriptionRoute.DOUBAO) {
                "server_short_token"
            } else {
                "not_applicable"
            }
            val logJson = JSONObject()
                .put("event", "voice_transcription_provider_selected")
                .put("requested_provider", selected.route.logValue())
                .put("selected_provider", selected.route.logValue())
                .put("config_revision", selected.revision)
                .put("config_source", selected.source.name.lowercase())
                .put("credential_source", credentialSource)
                .put("fallback_reason", "")
                .put("selection_reason", selectionReason)
            FLogger.i(LOG_TAG, logJson.toString())
        }
    }

    // Lowercases the enum name, so RTC is logged as rtc.
    private fun VoiceTranscriptionRoute.logValue(): String = name.lowercase()

    private companion object {
        const val LOG_TAG = "VoiceTranscription"
    }
}
