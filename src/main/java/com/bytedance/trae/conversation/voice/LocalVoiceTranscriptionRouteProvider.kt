/*
 * Serves voice transcription route snapshots through one default provider, wired to the remote
 * config source, the persistent cache and the enterprise login check.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.LoginUtils

internal object LocalVoiceTranscriptionRouteProvider : VoiceTranscriptionRouteProvider {
    /**
     * Built on the first snapshot call and reused for every later one.
     */
    private val delegate: DefaultVoiceTranscriptionRouteProvider by lazy {
        DefaultVoiceTranscriptionRouteProvider(
            remoteSource = VoiceTranscriptionRouteConfig.source,
            cache = PersistentVoiceTranscriptionRouteCache,
            enterpriseAccountReader = VoiceTranscriptionEnterpriseAccountReader(LoginUtils::isEnterpriseLogin),
        )
    }

    override fun snapshot(): VoiceTranscriptionRouteSnapshot {
        return delegate.snapshot()
    }
}
