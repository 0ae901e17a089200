/*
 * Creates a VoiceTranscriptionSession on demand through a single-method functional interface.
 */
package com.bytedance.trae.conversation.voice

internal fun interface DoubaoTranscriptionSessionFactory {
    fun create(): VoiceTranscriptionSession
}
