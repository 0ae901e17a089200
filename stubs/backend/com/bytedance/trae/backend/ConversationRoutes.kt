// Stand-in for the app's conversation endpoints (message history, create task) and the reply stream over the websocket, answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/**
 * The conversation screen's server: each conversation's messages (oldest first), tasks created by
 * sending a message, and the reply to each, built from what was sent and streamed in pieces as
 * websocket pushes (proto 3, increasing down_seq_id), the last one with status completed; a
 * message starting "Plan:" ends instead on an ExitPlanMode checkpoint waiting for confirmation.
 */
class ConversationRoutes(private val backend: LocalBackend) {
    /** Messages by conversation id, oldest first, in the server's snake_case form. */
    val messages = ConcurrentHashMap<String, MutableList<JsonObject>>()

    /** Tasks cancelled (cancel bodies), in order. */
    val cancelledTasks = CopyOnWriteArrayList<JsonObject>()

    /** The create-task bodies received, in order. */
    val createdTasks = CopyOnWriteArrayList<JsonObject>()

    /** Task templates the server offers, in order. */
    val templates = CopyOnWriteArrayList<JsonObject>()

    fun addTemplate(title: String, prompt: String, type: String = "send_prompt", maxShowCount: Int = -1): JsonObject = JsonObject().apply {
        addProperty("id", templates.size + 1)
        addProperty("title", title)
        addProperty("type", type)
        addProperty("prompt", prompt)
        addProperty("max_show_count", maxShowCount)
        templates.add(this)
    }

    private val ids = AtomicLong()
    private val downSeq = AtomicLong()
    private var clock = 1_700_100_000_000L

    fun addMessage(conversationId: String, role: String, content: String, taskId: String? = null): JsonObject = JsonObject().apply {
        val list = messages.getOrPut(conversationId) { CopyOnWriteArrayList() }
        addProperty("message_id", "m${ids.incrementAndGet()}")
        addProperty("session_id", "session-$conversationId")
        addProperty("role", role)
        addProperty("content", content)
        addProperty("message_index", list.size)
        taskId?.let { addProperty("task_id", it) }
        addProperty("created_at", java.time.Instant.ofEpochMilli(clock.also { clock += 1000 }).toString())
        list.add(this)
    }

    /** The reply to a message: what was asked, said back in pieces of a few words. */
    fun replyPieces(text: String): List<String> = "You asked: $text".split(" ").chunked(2).map { it.joinToString(" ") + " " }

    init {
        backend.route("POST", "/api/solo_hub/v1/conversations/messages/list") { _, body ->
            val id = body?.get("conversation_id")?.asString.orEmpty()
            val limit = body?.get("limit")?.asInt ?: 20
            val newestFirst = messages[id].orEmpty().reversed().take(limit)
            backend.biz(200, "ok", JsonObject().apply { add("messages", JsonArray().apply { newestFirst.forEach(::add) }) })
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/tasks/cancel") { _, body ->
            val conversation = backend.tasks.conversations[body?.get("conv_id")?.asString.orEmpty()]
                ?: return@route backend.biz(404, "conversation not found")
            if (conversation.get("latest_task_id")?.asString != body?.get("task_id")?.asString) return@route backend.biz(400, "no such task")
            cancelledTasks.add(body)
            conversation.addProperty("latest_task_status", "canceled")
            backend.biz(200, "ok", JsonObject())
        }
        backend.route("GET", "/api/solo_hub/v1/conversations/tasks/templates") { _, _ ->
            backend.biz(200, "ok", JsonObject().apply { add("templates", JsonArray().apply { templates.forEach(::add) }) })
        }
        backend.route("POST", "/api/ide/v1/super_completion_query") { _, body -> suggestionEvents(body) }
        backend.route("POST", "/api/solo_hub/v1/conversations/tasks") { _, body ->
            val request = body ?: return@route backend.biz(400, "body required")
            val query = request.getAsJsonObject("initial_message")?.get("query")?.asString
                ?: return@route backend.biz(400, "initial_message.query required")
            val text = runCatching { JsonParser.parseString(query).asJsonArray }.getOrNull()
                ?.mapNotNull { part -> part.asJsonObject.takeIf { it.get("type")?.asString == "text" }?.get("text")?.asString }
                ?.joinToString("\n")
                ?: query
            if (text.isBlank()) return@route backend.biz(400, "empty query")
            createdTasks.add(request)
            val conversation = request.get("conversation_id")?.asString?.let { backend.tasks.conversations[it] }
                ?: backend.tasks.addConversation("c${ids.incrementAndGet()}", text.take(40), cliType = request.get("device_type")?.asString ?: "remote")
            val conversationId = conversation.get("id").asString
            val taskId = "task-${ids.incrementAndGet()}"
            conversation.addProperty("latest_task_id", taskId)
            val sent = addMessage(conversationId, "user", text, taskId)
            streamReply(conversationId, taskId, text)
            backend.biz(200, "ok", JsonObject().apply {
                add("task", conversation)
                addProperty("task_id", taskId)
                addProperty("message_id", sent.get("message_id").asString)
            })
        }
    }

    /** Follow-up queries for a conversation: built from the last thing the user asked in it. */
    fun suggestionsFor(question: String): List<String> = listOf("Explain more about: $question", "Write tests for: $question")

    /** The suggestion endpoint's server-sent events: meta (log id), the suggestions as one output's JSON text, done. */
    private fun suggestionEvents(body: JsonObject?): okhttp3.mockwebserver.MockResponse {
        val session = body?.getAsJsonObject("history_context_ref")?.get("conversation_id")?.asString.orEmpty()
        val conversationId = backend.tasks.conversations.values.firstOrNull { it.get("cli_conversation_id")?.asString == session }?.get("id")?.asString
        val question = conversationId?.let { messages[it] }?.lastOrNull { it.get("role").asString == "user" }?.get("content")?.asString
            ?: return okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "text/event-stream").setBody("event: done\ndata: {}\n\n")
        val text = JsonArray().apply { suggestionsFor(question).forEach(::add) }.toString()
        val output = JsonObject().apply { add("choices", JsonArray().apply { add(JsonObject().apply { addProperty("text", text) }) }) }
        return okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "text/event-stream")
            .setBody("event: meta\ndata: {\"log_id\":\"suggest-$session\"}\n\nevent: output\ndata: $output\n\nevent: done\ndata: {}\n\n")
    }

    /** Pushes the reply's pieces once the create-task answer is on its way, then keeps the whole reply as a message. */
    private fun streamReply(conversationId: String, taskId: String, text: String) = thread(isDaemon = true) {
        Thread.sleep(100)
        val pieces = replyPieces(text)
        val plans = text.startsWith("Plan:")
        pieces.forEachIndexed { index, piece ->
            val data = JsonObject().apply {
                addProperty("conversation_id", conversationId)
                addProperty("task_id", taskId)
                addProperty("content", piece)
                val last = index == pieces.lastIndex
                addProperty("status", if (!last) "in_progress" else if (plans) "waiting_confirm" else "completed")
                // A request to plan ends on the plan's checkpoint: the agent waits for the user to execute it.
                if (last && plans) add("tool_call", JsonObject().apply {
                    addProperty("plan_item_id", "plan-$taskId")
                    addProperty("tool_name", "ExitPlanMode")
                    addProperty("confirm_status", "pending")
                })
            }
            val message = JsonObject().apply {
                addProperty("down_seq_id", downSeq.incrementAndGet())
                addProperty("proto", 3)
                addProperty("data", data.toString())
            }
            backend.push(JsonObject().apply { add("msgs", JsonArray().apply { add(message) }) }.toString())
        }
        addMessage(conversationId, "assistant", pieces.joinToString(""), taskId)
    }
}
