/*
 * Enumerates six websocket connection states, from UNKNOWN through CONNECTED.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

enum class WsBridgeConnectionState {
    UNKNOWN,
    CONNECTING,
    DISCONNECTING,
    FAILED,
    CLOSED,
    CONNECTED,
}
