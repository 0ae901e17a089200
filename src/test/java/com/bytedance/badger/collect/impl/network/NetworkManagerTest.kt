/*
 * Checks that a sign request made through NetworkManager, after BadgerCollectApi has been
 * initialised with a common config, reaches the server with its query, method, header tag and form
 * body. It also checks that the reply comes back with its status. A MockWebServer stands in for
 * the sign endpoint with one queued JSON reply, and the recorded request is compared field by
 * field.
 */
package com.bytedance.badger.collect.impl.network

import com.bytedance.badger.collect.impl.api.BadgerCollectApi
import com.bytedance.badger.collect.impl.constants.NetworkMethodEnum
import com.bytedance.badger.collect.impl.interfaces.ICommonConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

    @Test
    fun theSignRequestGoesThroughTheChainWithQueryHeaderTagAndFormBody() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"sign":"s1"}"""))
        server.start()
        try {
            // Only the header tag from this config is checked below: its map entry must arrive as
            // the x-tag request header.
            val config = object : ICommonConfig {
                override fun getDeviceId() = "did-1"
                override fun getSampleRate() = 0
                override fun getRequestHeaderTag(): Map<Any?, Any?> = mapOf("x-tag" to "t1")
                override fun onEventDepend(eventName: String, params: JSONObject) {}
            }
            BadgerCollectApi.init(
                BadgerCollectApi.Builder(RuntimeEnvironment.getApplication(), 1, "channel", null)
                    .commonConfig(config)
                    .build()
            )

            // The query map is appended to the URL and the form map becomes the POST body, as the
            // asserts on path and body show.
            val response = NetworkManager.getInstance().fetchMobilePseudoCodeSign(
                server.url("/sign").toString(),
                mapOf("aid" to "1"),
                NetworkMethodEnum.POST,
                mapOf("phone" to "138"),
            )

            val request = server.takeRequest()
            assertEquals("POST", request.method)
            assertEquals("/sign?aid=1", request.path)
            assertEquals("t1", request.getHeader("x-tag"))
            assertEquals("phone=138", request.body.readUtf8())
            assertEquals(200, response.statusCode)
            val body = JSONObject(response.body)
            assertEquals("s1", body.getString("sign"))
            // httpCode is not in the server's body, so the returned body has the HTTP status
            // merged into the server's JSON next to sign.
            assertEquals(200, body.getInt("httpCode"))
        } finally {
            server.shutdown()
        }
    }
}
