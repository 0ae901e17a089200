/*
 * As a fun interface, a lambda can build a metrics tracker from the provider and the attempt's
 * start time.
 */
package com.bytedance.trae.conversation.voice

internal fun interface VoiceTranscriptionAttemptMetricsFactory {
    fun create(
        provider: VoiceTranscriptionProvider,
        attemptStartElapsedMs: Long,
    ): VoiceTranscriptionAttemptMetricsTracker
}
