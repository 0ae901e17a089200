/*
 * Drives one okhttp websocket for the shared network layer. register must run before start, which
 * opens the socket; stop asks the socket to close, and sending works only while a socket exists.
 * okhttp callbacks, which run on okhttp's threads, move a volatile state through CONNECTING,
 * CONNECTED, DISCONNECTING and then CLOSED or FAILED. The listener hears each real change.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * Android side of TTWsClientBridge: one websocket (okhttp) to the registered address; the
 * registered listener hears its state changes and messages.
 */
class AndroidTTWsClientBridge(
    private val client: OkHttpClient = sharedClient,
) : TTWsClientBridge() {
    private var listener: WsBridgeListener? = null
    private var bridgeInfo: WsBridgeInfo? = null

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var state = WsBridgeConnectionState.UNKNOWN

    override suspend fun register(listener: WsBridgeListener, bridgeInfo: WsBridgeInfo) {
        this.listener = listener
        this.bridgeInfo = bridgeInfo
    }

    override suspend fun start(): Boolean {
        // Returns false without changing state if register has not run or a socket already exists.
        val info = bridgeInfo ?: return false
        if (socket != null) return false
        // The state is set before the socket is created, so the listener hears CONNECTING before
        // any okhttp callback.
        setState(WsBridgeConnectionState.CONNECTING)
        socket = client.newWebSocket(Request.Builder().url(info.url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                setState(WsBridgeConnectionState.CONNECTED)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(text.toByteArray())
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener?.onMessage(bytes.toByteArray())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                setState(WsBridgeConnectionState.DISCONNECTING)
                // Echoes the peer's close code to finish the closing handshake. onClosed then
                // clears the socket.
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // Clearing the socket lets a later start open a new one after a close or a
                // failure.
                socket = null
                setState(WsBridgeConnectionState.CLOSED)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                socket = null
                setState(WsBridgeConnectionState.FAILED)
            }
        })
        return true
    }

    override suspend fun stop(): Boolean {
        val current = socket ?: return false
        setState(WsBridgeConnectionState.DISCONNECTING)
        // 1000 is the normal-closure code. close returns false if the socket is already closing or
        // closed. CLOSED is reported later, by onClosed.
        return current.close(1000, null)
    }

    override suspend fun isConnected(): Boolean = state == WsBridgeConnectionState.CONNECTED

    override suspend fun send(data: ByteArray): Boolean = socket?.send(data.toByteString()) ?: false

    override suspend fun send(text: String): Boolean = socket?.send(text) ?: false

    private fun setState(newState: WsBridgeConnectionState) {
        // A repeated state is not reported again, so DISCONNECTING set by stop and again by
        // onClosing notifies the listener only once.
        if (state == newState) return
        state = newState
        listener?.onConnectionStateChanged(newState)
    }
}
