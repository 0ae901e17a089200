/*
 * Receives websocket frames, parses each one into its message list, and passes the messages to the
 * listener either directly or through the sequence window. OkHttp's callback only queues the frame
 * text onto the worker. Parsing, the scheduled gap checks and dispatch all follow from there.
 * connect opens the socket. disconnect closes it and stops the worker.
 */
package com.bytedance.trae.network

import com.bytedance.trae.utils.logger.FLogger
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The app's websocket client: connects to [FrontierConfig.url] and hands each down-message to the
 * [HubNetMessageListener]. A frame carries a batch of messages (key msgs). With ordering on
 * (settings key batch_push_switch), messages go out in downSeqId order through a
 * [DownSeqSlidingWindow]; a gap waits maxWaitTimeMs, then the buffered messages are released.
 * All window work runs on one thread, which is also the thread the listener is called on.
 */
class FrontierClient(
    private val config: FrontierConfig,
    private val listener: HubNetMessageListener,
    private val httpClient: OkHttpClient = OkHttpClient(),
) {
    private val gson = Gson()
    private val worker = Executors.newSingleThreadScheduledExecutor()
    private val window = DownSeqSlidingWindow(DownSeqOrderingConfig.maxBufferSize, DownSeqOrderingConfig.maxWaitTimeMs)
    private var webSocket: WebSocket? = null

    fun connect() {
        // When the config refuses, no socket is opened and nothing is ever delivered.
        if (!config.isConnectable()) {
            FLogger.w(TAG, "config not connectable: $config")
            return
        }
        val request = Request.Builder().url(config.url).build()
        webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // The window is touched only inside tasks on the worker, never on OkHttp's reader
                // thread.
                worker.execute { receive(text) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                FLogger.w(TAG, "connection failed url=${config.url}", t)
            }
        })
    }

    fun disconnect() {
        // Code 1000 is the websocket normal-closure status.
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
        worker.shutdown()
    }

    private fun receive(text: String) {
        // Gson yields null for an empty frame, and a missing msgs key gives null too; both become
        // an empty list, so nothing is dispatched.
        val messages = gson.fromJson(text, FallbackPollResponse::class.java)?.msgs.orEmpty()
        if (!DownSeqOrderingConfig.isEnabled) {
            // With ordering off, messages go out in frame order and each is flagged as not
            // consecutive.
            messages.forEach { listener.onMessage(it.proto, it.data, false) }
            return
        }
        // Whatever offer releases is delivered at once. A gap check is armed only if messages stay
        // buffered afterwards.
        dispatch(window.offer(messages, SOURCE))
        scheduleGapFlush()
    }

    private fun scheduleGapFlush() {
        if (window.hasBuffered()) {
            // Each receive that leaves a buffer arms its own check, so several can be pending;
            // each one re-tests isExpired before acting.
            worker.schedule({ flushExpired() }, DownSeqOrderingConfig.maxWaitTimeMs, TimeUnit.MILLISECONDS)
        }
    }

    /** A gap that waited long enough is given up: release from the first buffered message on. */
    private fun flushExpired() {
        if (!window.isExpired()) return
        // The expected sequence jumps to the first buffered key. For example, when waiting on 5
        // with 7 and 8 held, the expected sequence becomes 7 and the flush can release 7 and 8.
        window.buffer.firstEntry()?.let { window.nextExpectedSeq = it.key }
        dispatch(window.flush())
        // A later gap inside the buffer gets its own timed check.
        scheduleGapFlush()
    }

    private fun dispatch(result: FlushResult) {
        // The window's consecutive flag reaches the listener as isConsecutiveSeq.
        result.messagesToDispatch.forEach { (message, consecutive) ->
            listener.onMessage(message.proto, message.data, consecutive)
        }
    }

    private companion object {
        const val TAG = "FrontierClient"
        const val SOURCE = "ws"
        const val NORMAL_CLOSURE = 1000
    }
}
