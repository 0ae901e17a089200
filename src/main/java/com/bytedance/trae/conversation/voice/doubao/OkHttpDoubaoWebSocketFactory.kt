/*
 * Opens Doubao WebSocket connections over one shared OkHttp client. It copies the request URL and
 * headers into an OkHttp request and wraps each OkHttp callback so the listener receives the
 * OkHttpDoubaoWebSocket wrapper, not the raw socket. Every callback except the two message ones
 * also records a transport event first. The wrapper is returned at once, and its delegate is
 * attached right after OkHttp creates the socket.
 */
package com.bytedance.trae.conversation.voice.doubao

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString

internal object OkHttpDoubaoWebSocketFactory : DoubaoWebSocketFactory {
    /**
     * Built on first use, then reused for every connection this object opens.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    override fun connect(
        request: DoubaoWebSocketRequest,
        listener: DoubaoWebSocketListener,
    ): DoubaoWebSocket {
        val okHttpRequest = Request.Builder()
            .url(request.url)
            .apply {
                // header() replaces any value already set for that name, so if a name repeats only
                // its last value remains.
                request.headers.forEach { (name, value) ->
                    header(name, value)
                }
            }
            .build()

        val webSocket = OkHttpDoubaoWebSocket()
        // Forwards OkHttp callbacks to the Doubao listener with the wrapped socket.
        val delegate = object : WebSocketListener() {
            override fun onOpen(rawWebSocket: okhttp3.WebSocket, response: Response) {
                logTransportEvent(event = "doubao_websocket_open", response = response)
                listener.onOpen(webSocket)
            }

            override fun onMessage(rawWebSocket: okhttp3.WebSocket, bytes: ByteString) {
                listener.onBinaryMessage(webSocket, bytes.toByteArray())
            }

            override fun onMessage(rawWebSocket: okhttp3.WebSocket, text: String) {
                // The text payload is not passed on; the listener learns only that a text frame
                // came in.
                listener.onTextMessage(webSocket)
            }

            override fun onClosing(rawWebSocket: okhttp3.WebSocket, code: Int, reason: String) {
                logTransportEvent(event = "doubao_websocket_closing", closeCode = code)
                listener.onClosing(webSocket)
            }

            override fun onClosed(rawWebSocket: okhttp3.WebSocket, code: Int, reason: String) {
                logTransportEvent(event = "doubao_websocket_closed", closeCode = code)
                listener.onClosed(webSocket)
            }

            override fun onFailure(rawWebSocket: okhttp3.WebSocket, error: Throwable, response: Response?) {
                logTransportEvent(
                    event = "doubao_websocket_failure",
                    response = response,
                    errorType = error::class.java.simpleName,
                )
                // Failure details come from the handshake response when there is one; with no
                // response, the HTTP status, API status and log id are all null.
                listener.onFailure(
                    webSocket = webSocket,
                    failure = DoubaoWebSocketFailure(
                        httpStatusCode = response?.code,
                        apiStatusCode = response?.header("X-Api-Status-Code")
                            ?.takeUnless { it.isBlank() }
                            ?.let(::normalizeTransportValue),
                        serverLogId = response?.header("X-Tt-Logid")
                            ?.takeUnless { it.isBlank() }
                            ?.let(::normalizeTransportValue),
                        errorType = error::class.java.simpleName,
                    ),
                )
            }
        }
        // newWebSocket starts connecting and returns the OkHttp socket, which the wrapper then
        // keeps for send, close and cancel.
        webSocket.attach(client.newWebSocket(okHttpRequest, delegate))
        return webSocket
    }
}
