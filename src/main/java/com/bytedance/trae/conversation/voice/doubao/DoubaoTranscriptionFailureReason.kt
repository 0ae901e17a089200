/*
 * Categories of transcription failure, each given its own message by DoubaoTranscriptionException.
 */
package com.bytedance.trae.conversation.voice.doubao

internal enum class DoubaoTranscriptionFailureReason {
    CREDENTIAL,
    AUTHENTICATION,
    CONNECTION,
    AUDIO,
    PREBUFFER_OVERFLOW,
    SEND,
    PROTOCOL,
    SERVER,
    FINAL_TIMEOUT,
}
