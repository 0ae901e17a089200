/*
 * Checks that a PostStringRequestBody sent through KmpNetworkManager.execute reaches the server
 * with its text unchanged and with the exact media type it was given.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.Request
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test

class PostStringRequestBodyTest {
    @Test
    fun aStringBodyGoesOutWithItsMediaType() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("ok"))
        server.start()
        try {
            val url = server.url("/post").toString()
            // The é makes the body non-ASCII, so reading it back as UTF-8 confirms the text
            // survived encoding.
            val body = PostStringRequestBody("application/json; charset=utf-8", """{"a":"é"}""")
            val response = KmpNetworkManager.execute(Request(url, "POST", emptyMap(), body))

            assertEquals(200, response.code)
            val recorded = server.takeRequest()
            assertEquals("""{"a":"é"}""", recorded.body.readUtf8())
            // Content-Type is sent exactly as given, charset included.
            assertEquals("application/json; charset=utf-8", recorded.getHeader("Content-Type"))
        } finally {
            server.shutdown()
        }
    }
}
