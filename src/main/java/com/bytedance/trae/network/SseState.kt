/*
 * Lists the three connection states an SSE connection can be in.
 */
package com.bytedance.trae.network

enum class SseState {
    DISCONNECTED, CONNECTING, CONNECTED
}
