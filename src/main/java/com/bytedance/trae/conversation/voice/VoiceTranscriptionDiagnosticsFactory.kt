/*
 * Single-method interface, usable as a lambda, that builds a diagnostics recorder for a provider.
 */
package com.bytedance.trae.conversation.voice

internal fun interface VoiceTranscriptionDiagnosticsFactory {
    fun create(provider: VoiceTranscriptionProvider): VoiceTranscriptionDiagnostics
}
