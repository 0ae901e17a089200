/*
 * Runs FrontierClient against a MockWebServer websocket with seq ordering switched on (buffer 2,
 * wait 1 ms). The server sends one frame with seqs 3, 1, 2 and another with seq 5. The listener
 * puts each message's data into a queue, and the test reads four entries. They show that the
 * window sorts the first frame and lets 5 through once the missing 4 has waited long enough.
 * DebugSettings.backendBaseUrl points HostResolver at the mock server and is cleared in finally.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.SettingsData
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FrontierClientTest {
    @Test
    fun downMessagesArriveInSeqOrderAndAGapIsReleasedAfterTheWait() {
        SettingsManager.init(RuntimeEnvironment.getApplication())
        // same switch as DownSeqOrderingConfigTest: the config is read once per process
        val switch = JSONObject().put("enable_open", 1).put("max_buffer_size", 2).put("max_wait_time_ms", 1)
        // A new process: the switch is parsed again from the settings stored before it started.
        ReflectionHelpers.setStaticField(DownSeqOrderingConfig::class.java, "cachedConfig", null)
        SettingsManager.updateSettings(SettingsData(JSONObject().put("batch_push_switch", switch.toString()), "t1"))

        val server = MockWebServer()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // frame builds a msgs array with one entry per seq, each with proto 1 and data "m"
                // plus the seq; frame(5) carries "m5".
                webSocket.send(frame(3, 1, 2))
                webSocket.send(frame(5))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the close handshake lets client.disconnect complete.
                webSocket.close(code, null)
            }
        }))
        server.start()
        DebugSettings.backendBaseUrl = server.url("/").toString()
        val received = LinkedBlockingQueue<String>()
        val client = FrontierClient(
            FrontierConfig(1, 1, "key", HostResolver.getBaseUrl(HostType.ONLINE) + "ws"),
            object : HubNetMessageListener {
                override fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean) {
                    received.put(data)
                }
            },
        )
        try {
            client.connect()
            // Each poll waits up to 5 s and gives null on timeout, so a message that never arrives
            // shows up as null in the compared list.
            val order = List(4) { received.poll(5, TimeUnit.SECONDS) }
            // seq 4 never comes: 5 goes out once the gap has waited
            assertEquals(listOf("m1", "m2", "m3", "m5"), order)
        } finally {
            // Cleanup runs even when the assertion fails. It clears the base URL so later tests
            // stop resolving to a server that is shut down.
            client.disconnect()
            DebugSettings.backendBaseUrl = null
            server.shutdown()
        }
    }

    private fun frame(vararg seqs: Long) = JSONObject().put(
        "msgs",
        JSONArray(seqs.map { JSONObject().put("down_seq_id", it).put("proto", 1).put("data", "m$it") }),
    ).toString()
}
