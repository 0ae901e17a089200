/*
 * Opens a socket for the request and attaches the listener that will receive its events.
 */
package com.bytedance.trae.conversation.voice.doubao

internal interface DoubaoWebSocketFactory {
    fun connect(
        request: DoubaoWebSocketRequest,
        listener: DoubaoWebSocketListener,
    ): DoubaoWebSocket
}
