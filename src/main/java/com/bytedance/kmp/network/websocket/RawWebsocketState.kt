/*
 * Gives each websocket state a distinct power-of-two code, which from turns back into the state.
 */
package com.bytedance.kmp.network.websocket

enum class RawWebsocketState(private val state: Int) {
  CONNECTION_UNKNOWN(1),
  CONNECTING(2),
  CONNECT_FAILED(4),
  CONNECT_CLOSED(8),
  CONNECTED(16),
  DISCONNECTING(32);
  
  companion object {
    /**
     * Scans values() in order, and a code with no match, such as 3, returns null.
     */
    fun from(state: Int): RawWebsocketState? {
      for (value in values()) {
        if (value.state == state) {
          return value
        }
      }
      return null
    }
  }
}
