/*
 * Common contract for a transcription session of any backend: start with a listener, stop,
 * release, report outcomes.
 */
package com.bytedance.trae.conversation.voice

internal interface VoiceTranscriptionSession {
    val provider: VoiceTranscriptionProvider
    val isRunning: Boolean

    fun start(listener: VoiceTranscriptionListener)

    fun stop(ignoreFinalText: Boolean = false)

    fun release()

    fun reportAttemptOutcome(
        outcome: String,
        inputStateWhenFinal: String,
        failureReason: String = "",
    )

    /**
     * The default body does nothing, so implementations need not handle stage listeners.
     */
    fun setInternalStageListener(listener: VoiceTranscriptionInternalStageListener) = Unit
}
