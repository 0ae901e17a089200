// Stand-in for the app's task-list endpoints (solo hub conversations, the account's devices, local and cloud scheduled tasks), answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The task list's server: conversations (list, search, full detail, rename, pin, delete) and
 * scheduled tasks of the cloud (business code 0) and of local devices (business code 200).
 */
class TaskRoutes(private val backend: LocalBackend) {
    /** Conversations by id, in the server's snake_case form. */
    val conversations = ConcurrentHashMap<String, JsonObject>()

    /** The account's devices (CLIs) by id, as the solo hub lists them. */
    val clis = ConcurrentHashMap<String, JsonObject>()

    /** Cloud scheduled tasks (remote host) and local ones (solo hub), by task id. */
    val cloudTasks = ConcurrentHashMap<String, JsonObject>()
    val localTasks = ConcurrentHashMap<String, JsonObject>()

    /** While set, the task endpoints answer HTTP 503 (the service is down). */
    @Volatile
    var unavailable = false

    /** Paths of the task requests received, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private var clock = 1_700_000_000_000L

    /** Adds a conversation as the server would list it; returns it for further fields. */
    fun addConversation(id: String, title: String, updatedAt: String = now(), cliType: String = "remote"): JsonObject =
        JsonObject().apply {
            addProperty("id", id)
            addProperty("cli_conversation_id", "session-$id")
            addProperty("title", title)
            addProperty("cli_type", cliType)
            addProperty("mode", "work")
            addProperty("is_pinned", false)
            addProperty("created_at", updatedAt)
            addProperty("updated_at", updatedAt)
            conversations[id] = this
        }

    /** Registers a device with the account. */
    fun addCli(id: String, name: String, type: String = "local", status: String = "online"): JsonObject = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("type", type)
        addProperty("status", status)
        addProperty("ide_version", "")
        clis[id] = this
    }

    fun addCloudTask(taskId: String, name: String): JsonObject = JsonObject().apply {
        addProperty("scheduled_task_id", taskId)
        addProperty("name", name)
        addProperty("cli_type", "remote")
        addProperty("trigger_type", "cron")
        addProperty("mode", "work")
        addProperty("enabled", true)
        addProperty("execution_count", 0)
        addProperty("created_at", now())
        addProperty("updated_at", now())
        cloudTasks[taskId] = this
    }

    /** Server times a second apart, so later ones sort after earlier ones. */
    private fun now(): String = java.time.Instant.ofEpochMilli(clock.also { clock += 1000 }).toString()

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    /** Visible conversations (or those of the asked hidden status), pinned first, newest first. */
    private fun listConversations(request: RecordedRequest): List<JsonObject> {
        val url = request.requestUrl!!
        val hidden = url.queryParameter("hidden_status").orEmpty()
        val session = url.queryParameter("cli_conversation_id")
        val taskId = url.queryParameter("scheduled_task_id")
        return conversations.values
            .filter { it.str("hidden_status") == hidden || session != null && hidden.isEmpty() }
            .filter { session == null || it.str("cli_conversation_id") == session }
            .filter { taskId == null || it.str("scheduled_task_id") == taskId }
            .sortedWith(compareByDescending<JsonObject> { url.queryParameter("pinned_top") == "true" && it.get("is_pinned")?.asBoolean == true }
                .thenByDescending { it.str("updated_at") })
    }

    private fun route(method: String, path: String, handler: (RecordedRequest, JsonObject?) -> MockResponse) =
        backend.route(method, path) { request, body -> if (unavailable) MockResponse().setResponseCode(503) else handler(request, body) }

    private fun page(items: List<JsonObject>): JsonArray = JsonArray().apply { items.forEach(::add) }

    init {
        route("GET", CONVERSATIONS) { request, _ ->
            requests.add("GET $CONVERSATIONS")
            val size = request.requestUrl!!.queryParameter("page_size")?.toIntOrNull() ?: 20
            backend.biz(200, "ok", JsonObject().apply { add("conversations", page(listConversations(request).take(size))) })
        }
        route("GET", "$CONVERSATIONS/full_detail") { request, _ ->
            val conversation = conversations[request.requestUrl!!.queryParameter("conversation_id").orEmpty()]
                ?: return@route backend.biz(404, "conversation not found")
            backend.biz(200, "ok", JsonObject().apply {
                add("conversation", conversation)
                addProperty("cli_available", true)
            })
        }
        route("GET", "$CONVERSATIONS/search") { request, _ ->
            requests.add("GET $CONVERSATIONS/search")
            val keyword = request.requestUrl!!.queryParameter("keyword").orEmpty().lowercase()
            val matches = conversations.values.filter { it.str("hidden_status").isEmpty() && keyword in it.str("title").lowercase() }
            backend.biz(200, "ok", JsonObject().apply {
                add("items", JsonArray().apply {
                    matches.forEach { conversation ->
                        add(JsonObject().apply {
                            addProperty("conversation_id", conversation.str("id"))
                            addProperty("conversation_title", conversation.str("title"))
                            addProperty("conversation_updated_at", conversation.str("updated_at"))
                        })
                    }
                })
                add("highlight_keywords", JsonArray().apply { add(keyword) })
                addProperty("total", matches.size)
            })
        }
        route("PUT", CONVERSATIONS) { _, body ->
            val conversation = conversations[body?.get("conversation_id")?.asString.orEmpty()]
                ?: return@route backend.biz(404, "conversation not found")
            val title = body?.get("title")?.asString?.takeIf { it.isNotBlank() } ?: return@route backend.biz(400, "title required")
            conversation.addProperty("title", title)
            conversation.addProperty("updated_at", now())
            backend.biz(200, "ok", JsonObject().apply { add("conversation", conversation) })
        }
        for (action in listOf("pin", "unpin")) {
            route("POST", "$CONVERSATIONS/$action") { _, body ->
                val conversation = conversations[body?.get("conversation_id")?.asString.orEmpty()]
                    ?: return@route backend.biz(404, "conversation not found")
                val pinned = action == "pin"
                conversation.addProperty("is_pinned", pinned)
                if (pinned) conversation.addProperty("pinned_at", now()) else conversation.remove("pinned_at")
                backend.biz(200, "ok", JsonObject().apply {
                    addProperty("is_pinned", pinned)
                    conversation.get("pinned_at")?.let { add("pinned_at", it) }
                    add("conversation", conversation)
                })
            }
        }
        route("DELETE", CONVERSATIONS) { _, body ->
            val id = body?.get("conversation_id")?.asString.orEmpty()
            val removed = conversations.remove(id) ?: return@route backend.biz(404, "conversation not found")
            backend.biz(200, "ok", JsonObject().apply {
                addProperty("conversation_id", removed.str("id"))
                addProperty("deleted", true)
            })
        }
        route("GET", "/api/solo_hub/v1/apps/clis") { _, _ ->
            backend.biz(200, "ok", JsonObject().apply { add("clis", page(clis.values.sortedBy { it.str("id") })) })
        }
        route("GET", "/api/remote/v1/scheduled_tasks") { _, _ ->
            requests.add("GET /api/remote/v1/scheduled_tasks")
            backend.biz(0, "ok", JsonObject().apply { add("items", page(cloudTasks.values.toList())) })
        }
        route("GET", "/api/solo_hub/v1/scheduled_tasks") { request, _ ->
            val cliId = request.requestUrl!!.queryParameter("cli_id")
            val taskId = request.requestUrl!!.queryParameter("scheduled_task_id")
            val items = localTasks.values.filter { (cliId == null || it.str("cli_id") == cliId) && (taskId == null || it.str("scheduled_task_id") == taskId) }
            backend.biz(200, "ok", JsonObject().apply { add("scheduled_tasks", page(items)) })
        }
    }

    private companion object {
        const val CONVERSATIONS = "/api/solo_hub/v1/conversations"
    }
}
