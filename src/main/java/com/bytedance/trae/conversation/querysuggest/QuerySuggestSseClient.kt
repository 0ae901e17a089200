/*
 * Fetches follow-up query suggestions for a conversation by posting a JSON request and reading the
 * server-sent-events stream that comes back. requestSuggestions builds the body and headers, waits
 * for the OkHttp call through a cancellable coroutine bridge, and hands the response to
 * parseSseResponse. That method splits the stream into events, keeps the log id from "meta" events
 * and joins the text of "output" events until a "done" or "error" event or the end of the stream.
 * parseCompletion then reads the joined text as a JSON array or a single object of suggestions,
 * optionally wrapped in a code fence. normalizeElement turns each entry into a SuggestItem whose
 * id is derived from the log id; malformed JSON gives fewer items rather than an exception.
 */
package com.bytedance.trae.conversation.querysuggest

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.platform.api.ISdkCommonHttp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * The only field is one OkHttpClient; buffers and parse state are local to each call, so
 * overlapping requests do not share mutable data.
 */
class QuerySuggestSseClient {
    /**
     * The read timeout applies to each read from the stream, so a server that sends nothing for 30
     * seconds in the middle of a stream fails that read with an IOException.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Runs on Dispatchers.IO because the body is read with blocking calls; network and stream
     * IOExceptions reach the caller, while bad event content only reduces the items returned.
     */
    suspend fun requestSuggestions(
        cliConversationId: String,
        lastMessageId: String,
        recommendScene: String,
    ): SuggestResult = withContext(Dispatchers.IO) {
        // The path is appended with no separator, so the URL is only well formed when the base URL
        // ends in a slash.
        val url = HostResolver.getBaseUrl(HostType.AI_SUGGEST) + "api/ide/v1/super_completion_query"
        val bodyStr = JSONObject().apply {
            put(
                "env_metadata",
                JSONObject().apply {
                    put("channel", AppHost.buildChannel)
                    put("environment", "Android")
                    put("region", if (AppHost.isOversea()) "sg" else "cn")
                    put("version_code", AppHost.updateVersionCode)
                },
            )
            put("function_type", "recommend")
            put("recommend_scene", recommendScene)
            put(
                "history_context_ref",
                JSONObject().apply {
                    put("conversation_id", cliConversationId)
                    put("message_id", lastMessageId)
                },
            )
        }.toString()
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), bodyStr)
        val requestBuilder = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Accept", "text/event-stream")

        // The auth headers are added only for a non-empty token; without one the request is still
        // sent, just unauthenticated.
        val token = ISdkCommonHttp.getToken()
        if (token.isNotEmpty()) {
            requestBuilder.header("Authorization", "Cloud-IDE-JWT $token")
            requestBuilder.header("x-app-id", "YOUR_APP_ID")
        }
        // header() replaces any earlier value with the same name, so debug headers can override
        // Accept or Authorization, and ppeHeaders, applied last, win over customHeaders.
        DebugSettings.customHeaders.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }
        DebugSettings.ppeHeaders.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }
        val request = requestBuilder.build()
        val response = client.newCall(request).await()
        // The finally block closes the body even when parsing throws, which releases the
        // connection.
        try {
            parseSseResponse(response)
        } finally {
            response.body?.close()
        }
    }

    private fun parseSseResponse(response: Response): SuggestResult {
        // With no body the result is empty and carries an empty log id.
        val body = response.body ?: return SuggestResult(items = emptyList(), logId = "")
        var snapshotLogId = ""
        var completionText = ""
        var lastCreatedAt: Long? = null

        BufferedReader(InputStreamReader(body.byteStream(), Charsets.UTF_8)).use { reader ->
            val buffer = StringBuilder()
            val chunk = CharArray(4096)
            var finished = false

            while (!finished) {
                val read = reader.read(chunk)
                if (read == -1) {
                    break
                }
                buffer.append(chunk, 0, read)
                // Turning every line ending into "\n" lets the loop below find event boundaries
                // with a single "\n\n" search.
                normalizeLineEndings(buffer)

                // Events are separated by a blank line
                while (true) {
                    // The inner loop drains every complete event in the buffer; an incomplete tail
                    // stays buffered until the next read appends more text.
                    val boundary = buffer.indexOf("\n\n")
                    if (boundary == -1) {
                        break
                    }

                    val eventRaw = buffer.substring(0, boundary)
                    // The extra 2 removes the blank-line separator together with the event.
                    buffer.delete(0, boundary + 2)
                    val event = parseEventBlock(eventRaw)

                    // Any other event name, including the default "message", is ignored.
                    when (event.name) {
                        "meta" -> {
                            val nextLogId = parseLogId(event.payload)
                            if (!nextLogId.isNullOrEmpty()) {
                                snapshotLogId = nextLogId
                            }
                        }

                        "output" -> {
                            // Skip a chunk repeating the previous creation timestamp
                            val createdAt = parseOutputCreated(event.payload)
                            // Example: outputs with created 42, 42 and then 43 contribute the
                            // first and third chunks only. An output without "created" leaves
                            // lastCreatedAt unchanged, so the comparison is always with the last
                            // timestamp that was present.
                            if (createdAt != null && createdAt == lastCreatedAt) {
                                continue
                            }
                            if (createdAt != null) {
                                lastCreatedAt = createdAt
                            }
                            parseOutputText(event.payload)?.let {
                                completionText += it
                            }
                        }

                        "done", "error" -> {
                            // Setting finished stops the outer read loop; the break only leaves
                            // the inner loop, and the rest of the stream is never read.
                            finished = true
                            break
                        }
                    }
                }
            }
        }

        // A stream that ends without "done" still returns whatever text was collected up to that
        // point.
        return parseCompletion(snapshotLogId, completionText)
    }

    /**
     * Edits the buffer in place: "a\r\nb\rc" becomes "a\nb\nc". A pair is collapsed by deleting
     * the '\r', and the index then moves past the '\n' now at that position.
     */
    private fun normalizeLineEndings(buffer: StringBuilder) {
        var index = 0
        while (index < buffer.length) {
            if (buffer[index] == '\r') {
                if (index + 1 < buffer.length && buffer[index + 1] == '\n') {
                    buffer.deleteCharAt(index)
                } else {
                    buffer[index] = '\n'
                }
            }
            index++
        }
    }

    /**
     * Follows SSE field syntax. "event: output\ndata: {\"a\":1}" gives name "output" and payload
     * "{\"a\":1}". Several data lines are joined with "\n", and lines without a colon or starting
     * with ":" are dropped.
     */
    private fun parseEventBlock(rawEvent: String): SseEvent {
        var name = "message"
        val dataLines = mutableListOf<String>()

        rawEvent.split("\n").forEach { line ->
            if (line.startsWith(":")) {
                return@forEach
            }
            val colonIndex = line.indexOf(':')
            if (colonIndex == -1) {
                return@forEach
            }
            val field = line.substring(0, colonIndex)
            var value = line.substring(colonIndex + 1)
            // Only one leading space is removed, as SSE specifies; any further spaces stay in the
            // value.
            if (value.startsWith(" ")) {
                value = value.substring(1)
            }
            when (field) {
                "event" -> name = value
                "data" -> dataLines.add(value)
            }
        }

        return SseEvent(name = name, payload = dataLines.joinToString("\n"))
    }

    /**
     * Prefers "id" over "log_id". A blank or invalid payload gives null, and the caller then keeps
     * the log id it already had.
     */
    private fun parseLogId(payload: String): String? {
        if (payload.isBlank()) {
            return null
        }
        return try {
            val json = JSONObject(payload)
            json.optString("id", "").takeIf { it.isNotEmpty() }
                ?: json.optString("log_id", "").takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only the text of the first choice is used; an empty text counts the same as a missing one.
     */
    private fun parseOutputText(payload: String): String? {
        if (payload.isBlank()) {
            return null
        }
        return try {
            val json = JSONObject(payload)
            val choices = json.optJSONArray("choices") ?: return null
            val first = choices.optJSONObject(0) ?: return null
            first.optString("text", "").takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
    }

    private fun parseOutputCreated(payload: String): Long? {
        if (payload.isBlank()) {
            return null
        }
        return try {
            // A missing, zero or negative "created" becomes null, so that chunk is never treated
            // as a repeat.
            JSONObject(payload).optLong("created", -1L).takeIf { it > 0L }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Example: "```json\n[\"x\",\"y\"]\n```" loses its fence, parses as a two-element array, and
     * with log id "L" yields items "L-1" "x" and "L-2" "y".
     */
    private fun parseCompletion(logId: String, completionText: String): SuggestResult {
        val cleanText = completionText.trim()
        if (cleanText.isEmpty()) {
            return SuggestResult(items = emptyList(), logId = logId)
        }

        val jsonText = when {
            // The "```json" case has to be checked before the bare fence case; otherwise "json"
            // would stay at the front of the text.
            cleanText.startsWith("```json") && cleanText.endsWith("```") ->
                cleanText.removePrefix("```json").removeSuffix("```").trim()

            cleanText.startsWith("```") && cleanText.endsWith("```") ->
                cleanText.removePrefix("```").removeSuffix("```").trim()

            else -> cleanText
        }

        val items = mutableListOf<SuggestItem>()
        try {
            val array = JSONArray(jsonText)
            for (index in 0 until array.length()) {
                // The cap counts accepted items only, so skipped blank or unusable elements do not
                // use up any of the five slots.
                if (items.size >= MAX_SUGGEST_COUNT) {
                    break
                }
                normalizeElement(array.get(index), logId, items.size)?.let(items::add)
            }
        } catch (_: Exception) {
            // Reached when the text is not an array, including when a later array element fails; a
            // lone object becomes at most one item, and anything else leaves the items found so
            // far.
            try {
                val single = JSONObject(jsonText)
                normalizeElement(single, logId, 0)?.let(items::add)
            } catch (_: Exception) {
                // ignore invalid payload
            }
        }

        return SuggestResult(items = items, logId = logId)
    }

    /**
     * The index is the number of items already kept, so ids run "L-1", "L-2" and so on without
     * gaps; with an empty log id the first id is "-1".
     */
    private fun normalizeElement(element: Any?, logId: String, index: Int): SuggestItem? {
        return when (element) {
            is String -> {
                val normalized = element.trim()
                if (normalized.isEmpty()) {
                    null
                } else {
                    SuggestItem(id = "$logId-${index + 1}", text = normalized, references = emptyList())
                }
            }

            is JSONObject -> {
                val query = element.optString("query", "").trim()
                if (query.isEmpty()) {
                    null
                } else {
                    // Mentions that do not parse are skipped, so the reference list can be shorter
                    // than the "mention" array.
                    val mentionArray = element.optJSONArray("mention")
                    val mentions = mutableListOf<SuggestReference>()
                    mentionArray?.let { array ->
                        for (i in 0 until array.length()) {
                            val mention = parseMentionString(array.optString(i, ""))
                            if (mention != null) {
                                mentions.add(mention)
                            }
                        }
                    }
                    SuggestItem(id = "$logId-${index + 1}", text = query, references = mentions)
                }
            }

            else -> null
        }
    }

    /**
     * Example: 'file="a.kt" type="file"' gives type "file", absPath "a.kt" and content null; a
     * missing file or type discards the whole mention.
     */
    private fun parseMentionString(mention: String): SuggestReference? {
        val file = firstCaptureGroup(mention, """file="([^"]*)"""") ?: return null
        val type = firstCaptureGroup(mention, """type="([^"]*)"""") ?: return null
        val content = firstCaptureGroup(mention, """content="([^"]*)"""")
        return SuggestReference(type = type, absPath = file, content = content)
    }

    private fun firstCaptureGroup(text: String, pattern: String): String? {
        val regex = Regex(pattern)
        val match = regex.find(text) ?: return null
        // An empty capture such as file="" is returned as null, so that attribute counts as
        // absent.
        return match.groupValues.getOrNull(1)?.takeIf { it.isNotEmpty() }
    }

    /**
     * Bridges OkHttp's callback API into a coroutine; cancelling the coroutine cancels the HTTP
     * call.
     */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // No resume is attempted after cancellation, and runCatching stops a second resume
                // attempt from throwing inside OkHttp's callback thread.
                if (!continuation.isCancelled) {
                    runCatching { continuation.resumeWithException(e) }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // If the coroutine is cancelled before this result is delivered, the lambda closes
                // the response so its connection is not leaked.
                continuation.resume(response) { response.close() }
            }
        })
    }

    data class SuggestReference(
        val type: String,
        val absPath: String,
        val content: String?,
    )

    data class SuggestItem(
        val id: String,
        val text: String,
        val references: List<SuggestReference>,
    )

    data class SuggestResult(
        val items: List<SuggestItem>,
        val logId: String,
    )

    private data class SseEvent(
        val name: String,
        val payload: String,
    )

    companion object {
        /**
         * Upper limit on suggestions kept from one completion.
         */
        private const val MAX_SUGGEST_COUNT = 5
    }
}
