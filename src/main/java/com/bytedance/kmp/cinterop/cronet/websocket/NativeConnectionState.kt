package com.bytedance.kmp.cinterop.cronet.websocket

/**
 * Connection state of a native websocket client.
 */
enum class NativeConnectionState {
    UNKNOWN,
    CONNECTING,
    DISCONNECTING,
    FAILED,
    CLOSED,
    CONNECTED,
}
