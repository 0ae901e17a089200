/*
 * Reads and writes the raw route config as text; read may return null.
 */
package com.bytedance.trae.conversation.voice

internal interface VoiceTranscriptionRouteCache {
    fun read(): String?
    fun write(rawConfig: String)
}
