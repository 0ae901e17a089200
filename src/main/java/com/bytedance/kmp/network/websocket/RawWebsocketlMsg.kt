/*
 * Carries a websocket message as a nullable string payload and a nullable byte payload.
 */
package com.bytedance.kmp.network.websocket

class RawWebsocketlMsg(
  val payloadString: String?,
  val payloadBuffer: ByteArray?,
)
