/*
 * Lets a websocket bridge pass connection changes and incoming data to the shared network code.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

/**
 * Receives the events of a websocket client bridge: each change of its connection state and each
 * message (a text message as its UTF-8 bytes).
 */
interface WsBridgeListener {
    fun onConnectionStateChanged(state: WsBridgeConnectionState)

    fun onMessage(data: ByteArray)
}
