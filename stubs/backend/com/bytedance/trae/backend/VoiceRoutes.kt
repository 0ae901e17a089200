// Stand-in for the speech services: the ASR credential, the voice chat room start and the streaming ASR websocket, answered from what they receive (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Voice input and voice chat. The credential call issues an ASR token and names the local
 * websocket; the websocket takes the binary ASR frames (a config request, then audio) and answers
 * each audio frame with a transcript made from what arrived so far ("heard 2 chunks"), the last one
 * with the final transcript ("heard 3 chunks of 19200 bytes"). Voice chat starts hand out an RTC room.
 */
class VoiceRoutes(private val backend: LocalBackend) {
    /** What one ASR websocket received: its config and the audio frames (their sizes). */
    class AsrStream(val token: String) {
        var config: JsonObject? = null
        val audioFrames = CopyOnWriteArrayList<Int>()
        var finished = false
    }

    private val issued = AtomicInteger()
    val asrTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val asrStreams = CopyOnWriteArrayList<AsrStream>()
    val voiceChatStarts = CopyOnWriteArrayList<String>()

    /** While false, voice chat starts are refused (no room free). */
    @Volatile
    var roomsAvailable = true

    init {
        backend.route("POST", "/api/stream/v1/asrCredential") { _, _ ->
            val token = "asr-${issued.incrementAndGet()}"
            asrTokens += token
            backend.biz(0, "ok", JsonObject().apply {
                addProperty("provider", "dataspeech")
                addProperty("token", token)
                addProperty("expires_at", System.currentTimeMillis() / 1000 + 3600)
                addProperty("app_key", "voice-app")
                addProperty("ws_url", backend.url(WS_PATH))
                addProperty("resource_id", "volc.bigasr.sauc.duration")
                add("request_config", JsonObject().apply {
                    addProperty("schema_version", 1)
                    addProperty("revision", "local-1")
                    addProperty("client_cache_seconds", 300)
                    add("request", recognitionRequest())
                })
            })
        }
        backend.openRoutes += "GET $WS_PATH"
        backend.route("GET", WS_PATH) { request, _ ->
            val token = request.getHeader("X-Api-Token")
            if (token == null || token !in asrTokens) return@route MockResponse().setResponseCode(401)
            MockResponse().withWebSocketUpgrade(AsrSocket(AsrStream(token).also(asrStreams::add)))
        }
        backend.route("POST", "/api/stream/v1/voiceChat/start") { _, body ->
            val scene = body?.get("scene")?.asString.orEmpty()
            voiceChatStarts += scene
            if (!roomsAvailable) return@route backend.biz(50001, "no voice room available")
            val n = issued.incrementAndGet()
            backend.biz(0, "ok", JsonObject().apply {
                addProperty("app_id", "rtc-app")
                addProperty("room_id", "room-$scene-$n")
                addProperty("user_id", "voice-user-$n")
                addProperty("token", "rtc-$n")
                addProperty("token_expire_at", System.currentTimeMillis() / 1000 + 3600)
            })
        }
    }

    private fun recognitionRequest() = JsonObject().apply {
        addProperty("model_name", "bigmodel")
        addProperty("result_type", "full")
        listOf("enable_itn", "enable_punc", "enable_ddc", "show_utterances", "enable_nonstream").forEach { addProperty(it, true) }
        addProperty("end_window_size", 800)
        add("corpus", JsonObject().apply {
            add("context", JsonObject().apply {
                add("hotwords", JsonArray())
                addProperty("context_type", "dialog_ctx")
                add("context_data", JsonArray())
            })
        })
    }

    private inner class AsrSocket(private val stream: AsrStream) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val frame = ByteBuffer.wrap(bytes.toByteArray())
            frame.get()
            val typeAndFlags = frame.get().toInt() and 0xff
            frame.get()
            frame.get()
            val sequence = frame.int
            val payload = ByteArray(frame.int).also { frame.get(it) }.let(::gunzip)
            when (typeAndFlags ushr 4) {
                FULL_CLIENT_REQUEST -> stream.config = JsonParser.parseString(String(payload)).asJsonObject
                AUDIO_ONLY_REQUEST -> {
                    if (stream.config == null) return webSocket.send(errorFrame(45000001, "audio before config")).let {}
                    if (payload.isNotEmpty()) stream.audioFrames += payload.size
                    val last = typeAndFlags and LAST_FLAG != 0
                    val count = stream.audioFrames.size
                    val text = if (last) "heard $count chunks of ${stream.audioFrames.sum()} bytes" else "heard $count chunks"
                    stream.finished = last
                    webSocket.send(resultFrame(sequence, text, last))
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) = Unit
    }

    private fun resultFrame(sequence: Int, text: String, last: Boolean): ByteString {
        val payload = gzip(JsonObject().apply { add("result", JsonObject().apply { addProperty("text", text) }) }.toString())
        return ByteBuffer.allocate(12 + payload.size)
            .put(0x11).put(((SERVER_FULL_RESPONSE shl 4) or SEQUENCE_FLAG or (if (last) LAST_FLAG else 0)).toByte()).put(0x11).put(0)
            .putInt(sequence).putInt(payload.size).put(payload).array().toByteString()
    }

    private fun errorFrame(code: Int, message: String): ByteString {
        val payload = gzip(JsonObject().apply { addProperty("message", message) }.toString())
        return ByteBuffer.allocate(12 + payload.size)
            .put(0x11).put((SERVER_ERROR_RESPONSE shl 4).toByte()).put(0x11).put(0)
            .putInt(code).putInt(payload.size).put(payload).array().toByteString()
    }

    private fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

    private fun gunzip(bytes: ByteArray): ByteArray = GZIPInputStream(bytes.inputStream()).use { it.readBytes() }

    companion object {
        const val WS_PATH = "/api/v3/sauc/bigmodel"
        private const val FULL_CLIENT_REQUEST = 0x1
        private const val AUDIO_ONLY_REQUEST = 0x2
        private const val SERVER_FULL_RESPONSE = 0x9
        private const val SERVER_ERROR_RESPONSE = 0xf
        private const val SEQUENCE_FLAG = 0x1
        private const val LAST_FLAG = 0x2
    }
}
