/*
 * Four internal setup stages, whose durations are reported through
 * VoiceTranscriptionInternalStageListener.
 */
package com.bytedance.trae.conversation.voice

enum class VoiceTranscriptionInternalStage {
    CREDENTIAL_WAIT,
    ENGINE_INIT,
    CONNECT,
    HANDSHAKE,
}
