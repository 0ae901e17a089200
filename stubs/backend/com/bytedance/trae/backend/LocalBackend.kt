// Stand-in for the app's backend server: a local MockWebServer answering its endpoints from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.E2ENetworkOverrides
import com.bytedance.trae.network.FrontierSwitchConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app's backend: one local HTTP server answering the app's endpoints from its own
 * in-memory state. start() points every HostType at it (DebugSettings.backendBaseUrl).
 * Requests must carry a token the backend issued (X-Cloudide-Token or x-ide-token); others get 401.
 * Each area adds its endpoints with route().
 */
class LocalBackend {
    private val server = MockWebServer()
    private val gson = Gson()
    private val routes = ConcurrentHashMap<String, (RecordedRequest, JsonObject?) -> MockResponse>()

    /** Tokens the backend accepts. */
    val validTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Routes that answer without an app token ("METHOD /path"): the sign-in before there is one. */
    val openRoutes: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Task decisions received, by conversation id. */
    val confirmations = ConcurrentHashMap<String, MutableList<JsonObject>>()
    val messageReports = CopyOnWriteArrayList<JsonObject>()
    val subTaskResults = CopyOnWriteArrayList<JsonObject>()

    init {
        route("POST", "/api/solo_hub/v1/conversations/messages/reports") { _, body ->
            messageReports.add(body ?: JsonObject())
            biz(200, "ok", JsonObject())
        }
        route("POST", "/api/stream/v1/subtask/result") { _, body ->
            subTaskResults.add(body ?: JsonObject())
            biz(200, "ok", null)
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.requestUrl?.encodedPath.orEmpty().startsWith(DUMP_COLLECT)) return dumpCollect(request)
                if (request.requestUrl?.encodedPath == ALOG_UPLOAD) {
                    alogUploads.add(request.requestUrl!!.queryParameter("scene").orEmpty() to request.body.readUtf8())
                    return MockResponse().setBody("""{"message":"success"}""")
                }
                if (request.requestUrl?.encodedPath == MONITOR_FILE_UPLOAD) return monitorFileUpload(request)
                if (request.requestUrl?.encodedPath == FEEDBACK_UPLOAD) return feedbackUpload(request)
                if (request.requestUrl?.encodedPath == BADGER_REPORT) return badgerReport(request)
                update.cdnFile(request)?.let { return it }
                if (request.requestUrl?.encodedPath == "/" + FrontierSwitchConfig.WS_PATH) return MockResponse().withWebSocketUpgrade(socketListener)
                val token = request.getHeader("X-Cloudide-Token")?.takeIf { it.isNotEmpty() }
                    ?: request.getHeader("x-ide-token")
                    ?: request.getHeader("Authorization")?.removePrefix("Cloud-IDE-JWT ")
                if ((token == null || token !in validTokens) && "${request.method} ${request.requestUrl?.encodedPath}" !in openRoutes) {
                    return MockResponse().setResponseCode(401).setBody("""{"code":401,"message":"unauthorized"}""")
                }
                val path = request.requestUrl?.encodedPath ?: "/"
                val handler = routes["${request.method} $path"]
                    ?: return MockResponse().setResponseCode(404)
                val text = request.body.clone().readUtf8()
                val body = text.takeIf { it.isNotBlank() }?.let { runCatching { JsonParser.parseString(it) }.getOrNull()?.takeIf { e -> e.isJsonObject }?.asJsonObject }
                return handler(request, body)
            }
        }
    }

    /** The app's websockets (no app token) that are open. */
    private val sockets = LinkedBlockingDeque<WebSocket>()
    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }
    }

    /** Sends a frame on the app's websocket, waiting for it to connect. */
    fun push(frame: String) {
        val socket = sockets.pollFirst(5, TimeUnit.SECONDS) ?: error("no websocket connected")
        socket.send(frame)
        sockets.addFirst(socket)
    }

    /** Client log uploads (no app token): scene and the uploaded lines, in arrival order. */
    val alogUploads = CopyOnWriteArrayList<Pair<String, String>>()

    /** Heap-dump part uploads (APM collect, no app token): parts received by upload id. */
    val dumpParts = ConcurrentHashMap<String, MutableList<ByteArray>>()

    private fun dumpCollect(request: RecordedRequest): MockResponse {
        val body = request.body.readByteArray()
        fun answer(data: JsonObject) = MockResponse().setBody(JsonObject().apply {
            addProperty("real_message", "success")
            add("data", data)
        }.toString())
        return when (request.requestUrl!!.encodedPath.removePrefix(DUMP_COLLECT)) {
            "init" -> {
                val size = JsonParser.parseString(String(body)).asJsonObject.get("file_size").asLong
                val id = "upload-${dumpParts.size + 1}"
                dumpParts[id] = CopyOnWriteArrayList()
                answer(JsonObject().apply {
                    addProperty("upload_id", id)
                    addProperty("part_size", size)
                    addProperty("first_part_size", size)
                    addProperty("part_count", 1)
                })
            }
            "upload" -> {
                val parts = okhttp3.MultipartReader(okio.Buffer().write(body), request.getHeader("Content-Type")!!.substringAfter("boundary="))
                var id = ""
                var bytes = ByteArray(0)
                while (true) {
                    val part = parts.nextPart() ?: break
                    val name = part.headers["Content-Disposition"].orEmpty()
                    when {
                        "name=\"upload_id\"" in name -> id = part.body.readUtf8()
                        "name=\"file\"" in name -> bytes = part.body.readByteArray()
                        else -> part.body.readByteArray()
                    }
                }
                dumpParts[id]?.add(bytes) ?: return MockResponse().setBody("""{"real_message":"upload_expired"}""")
                MockResponse().setBody("""{"real_message":"success"}""")
            }
            "confirm" -> {
                val id = JsonParser.parseString(String(body)).asJsonObject.get("upload_id").asString
                answer(JsonObject().apply {
                    addProperty("complete", dumpParts[id]?.isNotEmpty() == true)
                    addProperty("tos_url", "tos://dumps/$id")
                })
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Monitor file uploads (APM multipart, no app token): each upload's parts as their headers and text. */
    val monitorUploads = CopyOnWriteArrayList<List<Pair<okhttp3.Headers, String>>>()

    private fun monitorFileUpload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")
        if (request.method != "POST" || boundary.isNullOrEmpty()) return MockResponse().setResponseCode(400)
        val reader = okhttp3.MultipartReader(request.body, boundary)
        val parts = mutableListOf<Pair<okhttp3.Headers, String>>()
        while (true) {
            val part = reader.nextPart() ?: break
            parts.add(part.headers to part.body.readUtf8())
        }
        monitorUploads.add(parts)
        return MockResponse().setHeader("X-Upload-Id", "upload-${monitorUploads.size}").setBody("""{"message":"success"}""")
    }

    val login = LoginRoutes(this)
    val tasks = TaskRoutes(this)

    /** Refresh tokens the backend issued and has not used up or revoked. */
    val refreshTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val issued = java.util.concurrent.atomic.AtomicInteger()

    /** A new session: a token it accepts and a refresh token it exchanges once. */
    fun issueSession(): Pair<String, String> {
        val n = issued.incrementAndGet()
        return ("token-$n" to "refresh-$n").also { (token, refresh) ->
            validTokens += token
            refreshTokens += refresh
        }
    }

    /**
     * The login host's token exchange (no app token): a refresh token it issued is used up and
     * answered with a new session; any other gets HTTP 400 with code 20101.
     */
    init {
        openRoutes += "POST $EXCHANGE_TOKEN"
        route("POST", EXCHANGE_TOKEN) { _, body ->
            val refresh = body?.get("refresh_token")?.asString
            if (refresh == null || !refreshTokens.remove(refresh)) {
                return@route MockResponse().setResponseCode(400).setHeader("Content-Type", "application/json")
                    .setBody("""{"code":20101,"message":"refresh token invalid"}""")
            }
            val (token, next) = issueSession()
            login.onExchange(refresh, token, next)
            val expireAt = System.currentTimeMillis() + 24 * 3600_000L
            MockResponse().setHeader("Content-Type", "application/json").setBody(JsonObject().apply {
                addProperty("token", token)
                addProperty("token_expire_at", expireAt)
                addProperty("refresh_token", next)
                addProperty("refresh_expire_at", expireAt + 30 * 24 * 3600_000L)
            }.toString())
        }
    }

    val update = UpdateRoutes(this)
    val mySpace = MySpaceRoutes(this)
    val inputContext = InputContextRoutes(this)
    val artifacts = ArtifactRoutes(this)
    val ticketGuard = TicketGuardRoutes(this)
    val accountSdk = AccountSdkRoutes(this)
    val identity = IdentityRoutes(this)
    val automations = AutomationRoutes(this)
    val conversation = ConversationRoutes(this)
    val settings = SettingsRoutes(this)
    val share = ShareRoutes(this)
    val pickers = PickerRoutes(this)
    val voice = VoiceRoutes(this)

    fun route(method: String, path: String, handler: (RecordedRequest, JsonObject?) -> MockResponse) {
        routes["$method $path"] = handler
    }

    fun biz(code: Long, message: String, data: Any? = null): MockResponse {
        val envelope = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            if (data != null) add("data", gson.toJsonTree(data))
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(envelope.toString())
    }

    fun start(): LocalBackend {
        server.start()
        DebugSettings.backendBaseUrl = server.url("/").toString()
        // the end-to-end override: shared code's absolute URLs (the explorer's https) come here too
        E2ENetworkOverrides.baseUrl = DebugSettings.backendBaseUrl
        return this
    }

    fun url(path: String): String = server.url(path).toString()

    fun requestCount(): Int = server.requestCount

    fun takeRequest(): RecordedRequest = server.takeRequest()

    fun shutdown() {
        DebugSettings.backendBaseUrl = null
        E2ENetworkOverrides.baseUrl = null
        server.shutdown()
    }

    companion object {
        const val DUMP_COLLECT = "/monitor/collect/c/mom_dump_collect_part/"
        const val ALOG_UPLOAD = "/monitor/collect/c/alog_upload"
        const val MONITOR_FILE_UPLOAD = "/monitor/collect/c/exception/files"
        const val FEEDBACK_UPLOAD = "/tob-report/upload"
        const val BADGER_REPORT = "/passport/dtrait/sinr/"
        const val EXCHANGE_TOKEN = "/trae/auth/exchange_token"
    }

    /** Feedback reports created (consumer and enterprise report/create bodies). */
    val feedbackReports = CopyOnWriteArrayList<JsonObject>()

    /** Feedback media stored through the signed upload URLs, by object key; the signature issued for each key. */
    val feedbackObjects = ConcurrentHashMap<String, ByteArray>()
    private val feedbackSignatures = ConcurrentHashMap<String, String>()

    init {
        route("POST", "/icube/api/v1/report/create") { _, body ->
            val report = body?.takeIf { !it.get("issue_type")?.asString.isNullOrBlank() && !it.get("issue_description")?.asString.isNullOrBlank() }
                ?: return@route feedbackAnswer(false, "issue_type and issue_description required")
            feedbackReports.add(report)
            feedbackAnswer(true, null)
        }
        route("POST", "/api/ide/v1/report/pre_signed_url") { _, body ->
            val urls = JsonObject()
            body?.getAsJsonArray("object_keys")?.forEach { key ->
                val signature = "sig-${feedbackSignatures.size + 1}"
                feedbackSignatures[key.asString] = signature
                urls.addProperty(key.asString, server.url(FEEDBACK_UPLOAD).newBuilder()
                    .addQueryParameter("key", key.asString).addQueryParameter("signature", signature).build().toString())
            }
            MockResponse().setHeader("Content-Type", "application/json").setBody(JsonObject().apply { add("pre_signed_urls", urls) }.toString())
        }
        route("POST", "/tob-admin/report/create") { request, body ->
            if (request.getHeader("x-icube-token") !in validTokens) return@route feedbackAnswer(false, "enterprise token required")
            val report = body?.takeIf { !it.get("issue_type")?.asString.isNullOrBlank() && !it.get("issue_description")?.asString.isNullOrBlank() }
                ?: return@route feedbackAnswer(false, "issue_type and issue_description required")
            feedbackReports.add(report)
            feedbackAnswer(true, null)
        }
    }

    private fun feedbackAnswer(success: Boolean, message: String?): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(JsonObject().apply {
            addProperty("success", success)
            message?.let { addProperty("message", it) }
        }.toString())

    /** A signed upload (no app token): stored when its signature is the one issued for its key. */
    private fun feedbackUpload(request: RecordedRequest): MockResponse {
        val key = request.requestUrl?.queryParameter("key").orEmpty()
        val signature = request.requestUrl?.queryParameter("signature")
        if (request.method != "PUT" || signature == null || feedbackSignatures[key] != signature) return MockResponse().setResponseCode(403)
        feedbackObjects[key] = request.body.readByteArray()
        return MockResponse()
    }

    /** Security reports received (no app token): each report's form fields. */
    val badgerReports = CopyOnWriteArrayList<Map<String, String>>()

    /**
     * The security SDK's report upload (form fields badger_payload_data, badger_signal,
     * badger_scene): kept when it carries a payload; answered with a log id and error_code 0, or
     * error_code 1 without a payload.
     */
    private fun badgerReport(request: RecordedRequest): MockResponse {
        if (request.method != "POST") return MockResponse().setResponseCode(405)
        val fields = okhttp3.HttpUrl.Builder().scheme("http").host("form").encodedQuery(request.body.readUtf8()).build()
            .let { url -> url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() } }
        val ok = fields["badger_payload_data"].orEmpty().isNotEmpty()
        if (ok) badgerReports.add(fields)
        return MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Tt-Logid", "log-${badgerReports.size}")
            .setBody(JsonObject().apply {
                addProperty("message", if (ok) "success" else "error")
                add("data", JsonObject().apply {
                    addProperty("error_code", if (ok) 0 else 1)
                    addProperty("description", if (ok) "" else "badger_payload_data required")
                })
            }.toString())
    }
}
