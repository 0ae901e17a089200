/*
 * Adapts an OkHttp WebSocket to DoubaoWebSocket by turning byte arrays into ByteString on send;
 * attach must come first, or the lateinit delegate throws.
 */
package com.bytedance.trae.conversation.voice.doubao

import okio.ByteString.Companion.toByteString

internal class OkHttpDoubaoWebSocket : DoubaoWebSocket {
    private lateinit var delegate: okhttp3.WebSocket

    fun attach(delegate: okhttp3.WebSocket) {
        this.delegate = delegate
    }

    override fun send(bytes: ByteArray): Boolean = delegate.send(bytes.toByteString())

    override fun close(code: Int, reason: String?): Boolean = delegate.close(code, reason)

    override fun cancel() {
        delegate.cancel()
    }
}
