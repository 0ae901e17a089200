/*
 * Maps native connection states onto the raw websocket state enum, one case for each native value.
 */
package com.bytedance.kmp.network.websocket

import com.bytedance.kmp.cinterop.cronet.websocket.NativeConnectionState

/**
 * Because this when has no else branch, each native state needs its own mapping line.
 */
fun NativeConnectionState.toRawState(): RawWebsocketState {
  return when (this) {
    NativeConnectionState.UNKNOWN -> RawWebsocketState.CONNECTION_UNKNOWN
    NativeConnectionState.CONNECTING -> RawWebsocketState.CONNECTING
    NativeConnectionState.DISCONNECTING -> RawWebsocketState.DISCONNECTING
    NativeConnectionState.FAILED -> RawWebsocketState.CONNECT_FAILED
    NativeConnectionState.CLOSED -> RawWebsocketState.CONNECT_CLOSED
    NativeConnectionState.CONNECTED -> RawWebsocketState.CONNECTED
  }
}
