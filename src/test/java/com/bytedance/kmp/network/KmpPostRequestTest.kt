/*
 * Checks KmpNetworkManagerImpl POST calls against a MockWebServer. It covers a string body with
 * queries and headers decoded into a typed reply, the raw Response when that type is asked for,
 * null when the exchange fails, and multipart bodies. Each test reads the recorded request back to
 * check what actually went over the wire.
 */
package com.bytedance.kmp.network

import com.bytedance.kmp.network.requet.MultipartRequestBody
import com.bytedance.kmp.network.response.Response
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KmpPostRequestTest {
    /**
     * Started when the test instance is built, so each test gets its own server; tearDown shuts it
     * down.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aPostedStringComesBackDecodedAsTheAskedType() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"name":"task","value":"7","extra":true}"""))

        val reply = KmpNetworkManagerImpl.postStringInlined<Header>(
            server.url("/tasks").toString(),
            mapOf("q" to "a b"),
            mapOf("X-Test" to "1"),
            PostStringRequestBody("application/json; charset=utf-8", """{"title":"t"}"""),
            null,
        )

        // The reply's extra field has no place in Header, so only name and value show in its
        // toString.
        assertEquals("name='task', value='7'", reply.toString())
        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        // The space in the query value is encoded on the way out and decodes back to "a b" on the
        // server.
        assertEquals("a b", recorded.requestUrl!!.queryParameter("q"))
        assertEquals("1", recorded.getHeader("X-Test"))
        assertEquals("""{"title":"t"}""", recorded.body.readUtf8())
    }

    @Test
    fun askingForTheResponseGetsItUndecodedAndAFailedExchangeDecodesToNull() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(201).setBody("raw"))
        val body = PostStringRequestBody("text/plain", "x")

        // Asking for Response returns it undecoded, keeping the 201 status and the raw body.
        val response = KmpNetworkManagerImpl.postRequest<Response>(server.url("/raw").toString(), null, null, body, null)!!
        assertEquals(201, response.code)
        assertEquals("raw", response.body!!.string())

        val closed = server.url("/gone").toString()
        server.shutdown()
        // After shutdown the connection fails, and postRequest returns null rather than throwing.
        assertNull(KmpNetworkManagerImpl.postRequest<String>(closed, null, null, body, null))
    }

    @Test
    fun aMultipartPostSendsEachPart() = runBlocking {
        server.enqueue(MockResponse().setBody("stored"))

        val reply = KmpNetworkManagerImpl.multiPartPostInlined<String>(
            server.url("/upload").toString(), null, null,
            MultipartRequestBody(listOf(
                MultipartRequestBody.Part("kind", null, null, "log".toByteArray()),
                MultipartRequestBody.Part("file", "a.txt", "text/plain", "hello".toByteArray()),
            )),
            null,
        )

        assertEquals("stored", reply)
        val recorded = server.takeRequest()
        // The boundary after "boundary=" in Content-Type is needed to split the recorded body into
        // its parts.
        val boundary = recorded.getHeader("Content-Type")!!.also { assert(it.startsWith("multipart/form-data")) }
            .substringAfter("boundary=")
        val parts = MultipartReader(recorded.body, boundary)
        val first = parts.nextPart()!!
        // A part with no file name and no type carries only its name in Content-Disposition.
        assertEquals("form-data; name=\"kind\"", first.headers["Content-Disposition"])
        assertEquals("log", first.body.readUtf8())
        val second = parts.nextPart()!!
        // A part with a file name adds filename to its Content-Disposition.
        assertEquals("form-data; name=\"file\"; filename=\"a.txt\"", second.headers["Content-Disposition"])
        assertEquals("hello", second.body.readUtf8())
        // Exactly two parts were sent, in the order given.
        assertNull(parts.nextPart())
    }
}
