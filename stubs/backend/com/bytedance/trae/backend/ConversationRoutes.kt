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
 * message starting "Plan:" ends instead on an ExitPlanMode checkpoint waiting for confirmation,
 * "Schedule: <task>" on a Schedule checkpoint for a daily scheduled task of that prompt (confirmed,
 * it becomes an automation), "Ask: <question>? <option>, <option>" on an AskUserQuestion one. An
 * answer updates its plan item and pushes it again.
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

    /** Plan items waiting for or answered by the user, by id, with the conversation and task they belong to. */
    val planItems = ConcurrentHashMap<String, Triple<String, String, JsonObject>>()

    /** While set, the history answer waits until it opens, as a slow server would (at most 10 s). */
    @Volatile
    var historyGate: java.util.concurrent.CountDownLatch? = null

    /** History requests still to refuse with a server error, as a failing server would; each refused one counts down. */
    val failingHistoryLoads = java.util.concurrent.atomic.AtomicInteger()

    /** Conversations that take no more messages: a send into one is refused with code 991208, as the server refuses an append. */
    val appendRefused: MutableSet<String> = java.util.concurrent.CopyOnWriteArraySet()

    private val ids = AtomicLong()
    private val downSeq = AtomicLong()
    private var clock = 1_700_100_000_000L

    /** A message kept in the conversation's history; a [finished] agent reply carries its finish tool call. */
    fun addMessage(conversationId: String, role: String, content: String, taskId: String? = null, finished: Boolean = role == "assistant"): JsonObject = JsonObject().apply {
        val list = messages.getOrPut(conversationId) { CopyOnWriteArrayList() }
        addProperty("message_id", "m${ids.incrementAndGet()}")
        addProperty("session_id", "session-$conversationId")
        addProperty("role", role)
        addProperty("content", content)
        addProperty("message_index", list.size)
        taskId?.let { addProperty("task_id", it) }
        addProperty("created_at", java.time.Instant.ofEpochMilli(clock.also { clock += 1000 }).toString())
        if (finished) add("plan_items", JsonArray().apply { add(finish(taskId, content)) })
        list.add(this)
    }

    /** The reply to a message: what was asked, said back in pieces of a few words. */
    fun replyPieces(text: String): List<String> = "You asked: $text".split(" ").chunked(2).map { it.joinToString(" ") + " " }

    init {
        backend.route("POST", "/api/solo_hub/v1/conversations/messages/list") { _, body ->
            historyGate?.await(10, java.util.concurrent.TimeUnit.SECONDS)
            if (failingHistoryLoads.getAndUpdate { maxOf(0, it - 1) } > 0) return@route okhttp3.mockwebserver.MockResponse().setResponseCode(500)
            val id = body?.get("conversation_id")?.asString.orEmpty()
            val limit = body?.get("limit")?.asInt ?: 20
            val newestFirst = messages[id].orEmpty().reversed().take(limit)
            backend.biz(200, "ok", JsonObject().apply { add("messages", JsonArray().apply { newestFirst.forEach(::add) }) })
        }
        // The answer to a checkpoint: recorded in the backend's confirmations, then applied to its plan item.
        backend.route("POST", "/api/solo_hub/v1/conversations/tasks/confirm") { _, body ->
            val convId = body?.get("conv_id")?.asString ?: return@route backend.biz(400, "conv_id required")
            backend.confirmations.getOrPut(convId) { CopyOnWriteArrayList() }.add(body)
            val (conversationId, taskId, item) = planItems[body.get("plan_item_id")?.asString.orEmpty()]
                ?: return@route backend.biz(200, "ok", JsonObject())
            if (conversationId != convId || body.get("task_id")?.asString != taskId) return@route backend.biz(400, "no such plan item")
            answer(conversationId, taskId, item, body.get("decision").asString, body.get("params")?.takeIf { !it.isJsonNull }?.asString)
            backend.biz(200, "ok", JsonObject())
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
                ?.mapNotNull { part ->
                    // A text part carries its words as "text", or as data.content where the input composed context items
                    part.asJsonObject.takeIf { it.get("type")?.asString == "text" }
                        ?.let { it.get("text")?.asString ?: it.getAsJsonObject("data")?.get("content")?.asString }
                }
                ?.joinToString("\n")
                ?: query
            if (text.isBlank()) return@route backend.biz(400, "empty query")
            if (request.get("conversation_id")?.asString in appendRefused) return@route backend.biz(991208, "append message not allowed")
            val conversation = request.get("conversation_id")?.asString?.let { backend.tasks.conversations[it] }
                ?: backend.tasks.addConversation("c${ids.incrementAndGet()}", text.take(40), cliType = request.get("device_type")?.asString ?: "remote")
            val conversationId = conversation.get("id").asString
            val taskId = "task-${ids.incrementAndGet()}"
            conversation.addProperty("latest_task_id", taskId)
            val sent = addMessage(conversationId, "user", text, taskId)
            // recorded once its message stands, so a test that saw the request also sees the message
            createdTasks.add(request)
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
        val plans = listOf("Plan:", "Schedule:", "Ask:").any(text::startsWith)
        pieces.forEachIndexed { index, piece ->
            val data = JsonObject().apply {
                addProperty("conversation_id", conversationId)
                addProperty("task_id", taskId)
                addProperty("content", piece)
                val last = index == pieces.lastIndex
                addProperty("status", if (!last) "in_progress" else if (plans) "waiting_confirm" else "completed")
                // A request to plan (or schedule, or one that asks back) ends on its checkpoint: the agent waits for the user.
                if (last && plans) add("plan_item", checkpoint(conversationId, taskId, text))
                // Any other reply ends on the finish tool, called with the reply as its summary.
                if (last && !plans) add("plan_item", finish(taskId, pieces.joinToString("")))
            }
            pushEvent(data)
        }
        addMessage(conversationId, "assistant", pieces.joinToString(""), taskId, finished = !plans)
    }

    private fun finish(taskId: String?, summary: String) = JsonObject().apply {
        addProperty("id", "finish-$taskId")
        addProperty("agent_run_id", "run-$taskId")
        add("tool_call_info", JsonObject().apply {
            addProperty("id", "call-finish-$taskId")
            addProperty("name", "finish")
            add("params", JsonObject().apply { addProperty("summary", summary) })
        })
    }

    private fun pushEvent(data: JsonObject) {
        val message = JsonObject().apply {
            addProperty("down_seq_id", downSeq.incrementAndGet())
            addProperty("proto", 3)
            addProperty("data", data.toString())
        }
        backend.push(JsonObject().apply { add("msgs", JsonArray().apply { add(message) }) }.toString())
    }

    /** The plan item a checkpoint request ends on, kept until it is answered. */
    private fun checkpoint(conversationId: String, taskId: String, text: String): JsonObject {
        val params = JsonObject()
        val tool = when {
            text.startsWith("Schedule:") -> "Schedule".also {
                val prompt = text.removePrefix("Schedule:").trim()
                params.addProperty("action", "create")
                params.addProperty("name", prompt.take(40))
                params.addProperty("message", prompt)
                params.addProperty("mode", "code")
                params.addProperty("cron_expression", "0 9 * * *")
                params.addProperty("execution_env", "cloud")
                params.addProperty("model_name", "auto")
            }
            text.startsWith("Ask:") -> "AskUserQuestion".also {
                val question = text.removePrefix("Ask:").substringBefore("?").trim() + "?"
                val options = text.substringAfter("?", "").split(",").map(String::trim).filter(String::isNotEmpty)
                params.add("questions", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("question", question)
                        add("options", JsonArray().apply { options.forEach { add(JsonObject().apply { addProperty("label", it) }) } })
                    })
                })
            }
            else -> "ExitPlanMode"
        }
        val item = JsonObject().apply {
            addProperty("id", "plan-$taskId")
            add("tool_call_info", JsonObject().apply {
                addProperty("id", "call-$taskId")
                addProperty("name", tool)
                add("params", params)
            })
            add("confirm_info", JsonObject().apply { addProperty("confirm_status", "unconfirmed") })
        }
        planItems["plan-$taskId"] = Triple(conversationId, taskId, item)
        return item
    }

    /**
     * Applies an answer: confirm confirms (a confirmed schedule becomes a cloud automation, named in
     * the tool's result), skip skips with the reason its params give; the updated plan item is pushed.
     */
    private fun answer(conversationId: String, taskId: String, item: JsonObject, decision: String, params: String?) {
        val confirm = item.getAsJsonObject("confirm_info")
        val tool = item.getAsJsonObject("tool_call_info")
        val reason = params?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("reason")?.asString }.getOrNull() }
        confirm.addProperty("confirm_status", if (decision == "confirm") "confirmed" else "skipped")
        reason?.let { confirm.addProperty("skip_reason", it) }
        if (decision == "confirm" && tool.get("name").asString == "Schedule") {
            val schedule = tool.getAsJsonObject("params")
            val automationId = "auto-${ids.incrementAndGet()}"
            backend.automations.addTask(automationId, schedule.get("name").asString, schedule.get("message").asString, schedule.get("cron_expression").asString)
            val product = JsonObject().apply {
                addProperty("scheduled_task_id", automationId)
                addProperty("name", schedule.get("name").asString)
                addProperty("cron_expression", schedule.get("cron_expression").asString)
            }
            tool.add("result", JsonObject().apply {
                addProperty("status", "success")
                addProperty("data", product.toString())
            })
        }
        pushEvent(JsonObject().apply {
            addProperty("conversation_id", conversationId)
            addProperty("task_id", taskId)
            addProperty("status", "completed")
            add("plan_item", item)
        })
    }
}
