/*
 * Socket event callbacks for open, frames, closing, closed and failure; a text frame passes only
 * the socket, not its content.
 */
package com.bytedance.trae.conversation.voice.doubao

internal interface DoubaoWebSocketListener {
    fun onOpen(webSocket: DoubaoWebSocket)

    fun onTextMessage(webSocket: DoubaoWebSocket)

    fun onBinaryMessage(
        webSocket: DoubaoWebSocket,
        bytes: ByteArray,
    )

    fun onClosing(webSocket: DoubaoWebSocket)

    fun onClosed(webSocket: DoubaoWebSocket)

    fun onFailure(
        webSocket: DoubaoWebSocket,
        failure: DoubaoWebSocketFailure,
    )
}
