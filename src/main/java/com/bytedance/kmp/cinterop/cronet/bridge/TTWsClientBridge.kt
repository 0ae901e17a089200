/*
 * Declares a suspending websocket client contract: start, stop, a connection check, binary or text
 * send, and listener registration with its bridge info; all but registration return a Boolean.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

abstract class TTWsClientBridge {
    abstract suspend fun start(): Boolean

    abstract suspend fun stop(): Boolean

    abstract suspend fun isConnected(): Boolean

    abstract suspend fun send(data: ByteArray):Boolean

    abstract suspend fun send(text: String):Boolean

    abstract suspend fun register(listener: WsBridgeListener, bridgeInfo: WsBridgeInfo)
}
