/*
 * Minimal socket surface: send and close report success as a Boolean, and cancel takes no code or
 * reason.
 */
package com.bytedance.trae.conversation.voice.doubao

internal interface DoubaoWebSocket {
    fun send(bytes: ByteArray): Boolean

    fun close(
        code: Int,
        reason: String?,
    ): Boolean

    fun cancel()
}
