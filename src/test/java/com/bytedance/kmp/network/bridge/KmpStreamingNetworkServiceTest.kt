/*
 * Checks KmpStreamingNetworkService.simpleGetForStreaming over an event stream. Each "data:" event
 * is decoded into Item and handed to onDataComplete as it arrives, with onResponseStart before the
 * events and onSucceed after them, while a failed status goes only to onError. The first test uses
 * a hand-written socket server that holds back the second event until the callback has handled the
 * first, which shows delivery is event by event and not after the whole body. Each test points the
 * network layer at its own server with KmpNetworkInitilizer.init before calling.
 */
package com.bytedance.kmp.network.bridge

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class KmpStreamingNetworkServiceTest {
    /**
     * The type that each event's inner data object is decoded into.
     */
    data class Item(val text: String)

    @Test
    fun aStreamedBodyReachesTheCallbackChunkByChunk() = runBlocking {
        val firstChunkSeen = CountDownLatch(1)
        /**
         * Port 0 takes any free port, and localPort gives the one chosen.
         */
        val server = ServerSocket(0)
        var requestLine = ""
        // Sends the second chunk only after the client has handed on the first one.
        thread {
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader()
                // Kept so the test can later check that path and queries went out as GET
                // /stream?id=1.
                requestLine = input.readLine()
                // Skips the request headers up to the blank line that ends them.
                while (input.readLine().isNotEmpty()) Unit
                val out = socket.getOutputStream()
                // Connection: close with no length means the body ends when the socket closes,
                // after the second event.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream\r\nConnection: close\r\n\r\n".toByteArray())
                out.write("data: {\"code\":0,\"data\":{\"text\":\"first\"}}\n\n".toByteArray())
                out.flush()
                // Waits up to 5 seconds for the client to pass the first event to onDataComplete
                // before writing the second.
                firstChunkSeen.await(5, TimeUnit.SECONDS)
                out.write("data: {\"code\":0,\"data\":{\"text\":\"second\"}}\n\n".toByteArray())
                out.flush()
            }
        }
        KmpNetworkInitilizer.init(OkHttpKmpNetworkBridge("http://127.0.0.1:${server.localPort}"))
        val chunks = Channel<String>(Channel.UNLIMITED)
        val started = CompletableDeferred<Int>()
        val done = CompletableDeferred<Int>()

        /**
         * The returned handle is asserted below to be 1.
         */
        val handle = KmpStreamingNetworkService.simpleGetForStreaming<Item>(
            path = "/stream",
            queries = mapOf("id" to "1"),
            callback = object : SharedDtoResponseCallback<Item> {
                override suspend fun onResponseStart(response: KmpResponse<Item>) {
                    started.complete(response.code)
                }

                // Each event's data object arrives as an Item; counting down here lets the server
                // send the second event.
                override suspend fun onDataComplete(buffer: ByteArray, dataInstance: Item) {
                    chunks.send(dataInstance.text)
                    firstChunkSeen.countDown()
                }

                override suspend fun onError(response: KmpResponse<Item>) {
                    done.completeExceptionally(AssertionError("error ${response.code} ${response.message}"))
                }

                override suspend fun onSucceed(response: KmpResponse<Item>) {
                    done.complete(response.code)
                }
            },
        )

        /**
         * All the waits share one 5 second limit, so a lost event fails the test instead of
         * hanging it.
         */
        withTimeout(5_000) {
            assertEquals(1, handle)
            assertEquals(200, started.await())
            assertEquals("first", chunks.receive())
            assertEquals("second", chunks.receive())
            assertEquals(200, done.await())
        }
        assertEquals("GET /stream?id=1 HTTP/1.1", requestLine)
        server.close()
    }

    @Test
    fun aFailedStatusEndsInOnErrorWithNoData() = runBlocking {
        // A 500 reply whose body looks like an event must still not be parsed as data.
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500).setBody("data: {}")) }
        KmpNetworkInitilizer.init(OkHttpKmpNetworkBridge(server.url("/").toString()))
        val failedWith = CompletableDeferred<Int>()

        KmpStreamingNetworkService.simpleGetForStreaming<Item>(path = "/stream", callback = object : SharedDtoResponseCallback<Item> {
            override suspend fun onResponseStart(response: KmpResponse<Item>) = Unit
            // onDataComplete and onSucceed throw, so reaching either one breaks the test.
            override suspend fun onDataComplete(buffer: ByteArray, dataInstance: Item) = error("no data expected")
            // let { } drops the Boolean from complete so that the override returns Unit.
            override suspend fun onError(response: KmpResponse<Item>) = failedWith.complete(response.code).let { }
            override suspend fun onSucceed(response: KmpResponse<Item>) = error("no success expected")
        })

        assertEquals(500, withTimeout(5_000) { failedWith.await() })
        server.shutdown()
    }
}
