/*
 * Checks that preConnect on the network utils bridge opens a connection to the given host, which
 * the MockWebServer records as a HEAD request.
 */
package com.bytedance.kmp.cinterop.cronet.bridge

import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class AndroidTTNetworkUtilsTest {
    @Test
    fun aPreConnectOpensAConnectionToTheHost() {
        val server = MockWebServer().apply { start() }
        try {
            getTTNetworkUtilsBridge().preConnect("http://127.0.0.1:${server.port}")

            // takeRequest returns null after 5 seconds if nothing arrived, which makes this
            // comparison fail.
            assertEquals("HEAD", server.takeRequest(5, TimeUnit.SECONDS)?.method)
        } finally {
            server.shutdown()
        }
    }
}
