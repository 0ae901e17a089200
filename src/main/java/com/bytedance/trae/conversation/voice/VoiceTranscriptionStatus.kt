/*
 * Lifecycle stages of a transcription session, declared from STARTING to STOPPED.
 */
package com.bytedance.trae.conversation.voice

internal enum class VoiceTranscriptionStatus {
    STARTING,
    CONNECTING,
    RECORDING,
    FINALIZING,
    STOPPED
}
