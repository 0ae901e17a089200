/*
 * Drives the websocket client bridge against a LocalBackend through a full life cycle. A listener
 * is registered with the backend's URL, the bridge is started, a pushed message is received, and
 * the bridge is stopped. States and messages are queued from the listener's callbacks and polled
 * with a 5 second limit, so a missing event fails its assert with null instead of hanging.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.network.FrontierSwitchConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class AndroidTTWsClientBridgeTest {
    @Test
    fun theBridgeConnectsReceivesAndCloses() = runBlocking {
        val backend = LocalBackend().start()
        try {
            // Filled from the listener's callbacks and drained in order by the polls below.
            val states = LinkedBlockingQueue<WsBridgeConnectionState>()
            val messages = LinkedBlockingQueue<String>()
            val bridge = getTTWsClientBridge()
            bridge.register(object : WsBridgeListener {
                override fun onConnectionStateChanged(state: WsBridgeConnectionState) {
                    states.add(state)
                }

                override fun onMessage(data: ByteArray) {
                    messages.add(String(data))
                }
            }, WsBridgeInfo(backend.url("/" + FrontierSwitchConfig.WS_PATH)))

            assertTrue(bridge.start())
            // start reports CONNECTING and then CONNECTED, in that order.
            assertEquals(WsBridgeConnectionState.CONNECTING, states.poll(5, TimeUnit.SECONDS))
            assertEquals(WsBridgeConnectionState.CONNECTED, states.poll(5, TimeUnit.SECONDS))
            assertTrue(bridge.isConnected())
            backend.push("hello")
            // A text pushed by the backend arrives as bytes and is turned back into a String by
            // the listener.
            assertEquals("hello", messages.poll(5, TimeUnit.SECONDS))

            // stop reports DISCONNECTING and then CLOSED.
            assertTrue(bridge.stop())
            assertEquals(WsBridgeConnectionState.DISCONNECTING, states.poll(5, TimeUnit.SECONDS))
            assertEquals(WsBridgeConnectionState.CLOSED, states.poll(5, TimeUnit.SECONDS))
        } finally {
            backend.shutdown()
        }
    }
}
