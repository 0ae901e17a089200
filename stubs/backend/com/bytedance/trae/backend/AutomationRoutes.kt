// Stand-in for the automation manager's scheduled-task endpoints (templates, create, read, edit, toggle, run, delete, run history and its runs' deletion), answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The cloud scheduled tasks are the task list's (TaskRoutes.cloudTasks, which also answers the
 * list); these routes add the templates and the per-task calls, business code 0 as the cloud uses.
 */
class AutomationRoutes(private val backend: LocalBackend) {
    /** Templates by id, in the server's snake_case form. */
    val templates = ConcurrentHashMap<String, JsonObject>()

    /** Runs of each task, newest first. */
    val executions = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private val ids = AtomicInteger()
    private var clock = 1_800_000_000_000L

    private fun now(): String = java.time.Instant.ofEpochMilli(clock.also { clock += 1000 }).toString()

    private fun str(json: JsonObject?, key: String): String? = json?.get(key)?.takeIf { !it.isJsonNull }?.asString

    fun addTemplate(id: String, name: String, prompt: String, cron: String): JsonObject = JsonObject().apply {
        addProperty("template_id", id)
        addProperty("name", name)
        addProperty("description", prompt)
        addProperty("mode", "code")
        addProperty("trigger_type", "cron")
        add("trigger_config", JsonObject().apply { addProperty("cron", cron) })
        templates[id] = this
    }

    /** A cron task of the cloud, as the list and the per-task calls answer it. */
    fun addTask(id: String, name: String, prompt: String, cron: String, enabled: Boolean = true): JsonObject =
        backend.tasks.addCloudTask(id, name).apply {
            addProperty("enabled", enabled)
            addProperty("prompt_template", """[{"type":"text","data":{"content":${com.google.gson.JsonPrimitive(prompt)}}}]""")
            add("trigger_config", JsonObject().apply { addProperty("cron", cron); addProperty("timezone", "UTC") })
            taskRoutes(id)
        }

    private fun task(id: String): JsonObject? = backend.tasks.cloudTasks[id]

    private fun notFound(): MockResponse = backend.biz(992800, "scheduled task not found").setResponseCode(404)

    private fun taskData(task: JsonObject) = JsonObject().apply { add("scheduled_task", task) }

    /**
     * A running execution of task [id], newest first; the run chats in a conversation of its own
     * (session-run-N, hidden from the task list as its task's), and deleting that conversation deletes the run.
     */
    fun addRun(id: String): JsonObject {
        val task = task(id)!!
        val conversationId = "run-${ids.incrementAndGet()}"
        val session = backend.tasks.addConversation(conversationId, str(task, "name").orEmpty())
            .apply { addProperty("scheduled_task_id", id); addProperty("hidden_status", "scheduled_task") }.get("cli_conversation_id").asString
        val executionId = "exec-${ids.incrementAndGet()}"
        val run = JsonObject().apply {
            addProperty("execution_id", executionId)
            addProperty("scheduled_at", now())
            addProperty("created_at", now())
            addProperty("status", "running")
            addProperty("chat_session_id", session)
        }
        executions.getOrPut(id) { CopyOnWriteArrayList() }.add(0, run)
        task.addProperty("execution_count", executions.getValue(id).size)
        backend.route("DELETE", "$TASKS/$id/executions/$executionId") { _, _ ->
            if (executions[id]?.remove(run) != true) return@route notFound()
            backend.tasks.conversations.remove(conversationId)
            backend.biz(0, "ok", JsonObject().apply { add("deleted_session_ids", JsonArray().apply { add(session) }) })
        }
        return run
    }

    private fun taskRoutes(id: String) {
        val path = "$TASKS/$id"
        backend.route("GET", path) { _, _ -> task(id)?.let { backend.biz(0, "ok", taskData(it)) } ?: notFound() }
        backend.route("PATCH", path) { _, body ->
            val task = task(id) ?: return@route notFound()
            body?.entrySet()?.forEach { (key, value) ->
                if (!value.isJsonNull && key in EDITABLE) task.add(key, value)
            }
            if (str(task, "name").isNullOrBlank()) return@route backend.biz(400, "name required")
            task.addProperty("updated_at", now())
            backend.biz(0, "ok", taskData(task))
        }
        backend.route("DELETE", path) { _, _ ->
            backend.tasks.cloudTasks.remove(id) ?: return@route notFound()
            executions.remove(id)
            backend.biz(0, "ok", JsonObject())
        }
        backend.route("POST", "$path/trigger") { _, _ ->
            task(id) ?: return@route notFound()
            val session = addRun(id).get("chat_session_id").asString
            backend.biz(0, "ok", JsonObject().apply { addProperty("chat_session_id", session) })
        }
        backend.route("GET", "$path/executions") { request, _ ->
            task(id) ?: return@route notFound()
            val size = request.requestUrl!!.queryParameter("page_size")?.toIntOrNull() ?: 20
            val from = request.requestUrl!!.queryParameter("page_token")?.toIntOrNull() ?: 0
            val runs = executions[id].orEmpty()
            backend.biz(0, "ok", JsonObject().apply {
                add("items", JsonArray().apply { runs.drop(from).take(size).forEach(::add) })
                if (from + size < runs.size) addProperty("next_page_token", (from + size).toString())
            })
        }
    }

    init {
        backend.route("GET", "/api/remote/v1/scheduled_task_templates") { _, _ ->
            backend.biz(0, "ok", JsonObject().apply { add("items", JsonArray().apply { templates.values.forEach(::add) }) })
        }
        backend.route("POST", TASKS) { _, body ->
            val name = str(body, "name")
            val prompt = str(body, "prompt_template")
            val cron = body?.getAsJsonObject("trigger_config")?.let { str(it, "cron") }
            if (name.isNullOrBlank() || prompt.isNullOrBlank() || cron.isNullOrBlank()) return@route backend.biz(400, "name, prompt and schedule required")
            val task = addTask("task-${ids.incrementAndGet()}", name, "", cron).apply {
                addProperty("prompt_template", prompt)
                addProperty("mode", str(body, "mode") ?: "work")
                body!!.get("trigger_config")?.let { add("trigger_config", it) }
                str(body, "model_name")?.let { addProperty("model_name", it) }
            }
            backend.biz(0, "ok", taskData(task))
        }
    }

    private companion object {
        const val TASKS = "/api/remote/v1/scheduled_tasks"
        val EDITABLE = setOf("name", "prompt_template", "trigger_config", "enabled", "repo_url", "ref", "model_name", "custom_model")
    }
}
