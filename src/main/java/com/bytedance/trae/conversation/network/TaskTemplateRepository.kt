/*
 * load asks the refresh coordinator for fresh templates; the coordinator runs cache.refresh on an
 * IO scope. When that result is not a success, load falls back to the copy stored in Keva. toModel
 * drops templates of an unknown type. The send counter lives in the same Keva repo and changes
 * only through add.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.keva.Keva
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Task templates offered on a new conversation: loaded from the server (the last good list is
 * cached), and the count of tasks sent, which limits how often a template shows.
 */
object TaskTemplateRepository {
    data class TaskTemplateModel(
        val id: Int,
        val title: String,
        val icon: String,
        val action: TaskTemplateAction,
    )

    sealed interface TaskTemplateAction {
        /** Sends the prompt; shows while fewer than maxShowCount tasks were sent (-1: always). */
        data class SendPrompt(val prompt: String, val gitPrompt: String?, val maxShowCount: Int) : TaskTemplateAction

        data class ConnectDesktop(val prompt: String) : TaskTemplateAction
    }

    private const val KEY_SEND_COUNT = "send_showcase_count"
    private const val KEY_CACHE = "templates"
    private val keva by lazy { Keva.getRepo("task_templates") }
    private val gson = Gson()

    val sendShowcaseCount: Int
        get() = keva.getInt(KEY_SEND_COUNT, 0)

    /**
     * Adds count to the stored total. A negative count lowers it.
     */
    fun add(count: Int) {
        keva.storeInt(KEY_SEND_COUNT, sendShowcaseCount + count)
    }

    private val cache = TaskTemplateCacheDataSource(
        readCache = { keva.getString(KEY_CACHE, null)?.let { runCatching { gson.fromJson(it, TaskTemplatesData::class.java) }.getOrNull() } },
        writeCache = { keva.storeString(KEY_CACHE, gson.toJson(it)) },
        fetchRemote = { IGetTaskTemplatesApi.safeCall { getTaskTemplates() } },
    )
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later refreshes can
     * still run on it.
     */
    private val coordinator = TaskTemplateRefreshCoordinator(CoroutineScope(SupervisorJob() + Dispatchers.IO)) { cache.refresh() }

    /** The account's templates: fetched again, or the cached ones when the fetch fails. */
    suspend fun load(userId: String): List<TaskTemplateModel> {
        // Anything but a success from the refresh, an error code included, falls through to the
        // cache. When neither succeeds, the list is empty.
        val result = coordinator.refresh(userId) as? HttpDataResult.Success
            ?: cache.readCached() as? HttpDataResult.Success
        return result?.bizResp?.data?.templates.orEmpty().mapNotNull { it.toModel() }
    }

    private fun TaskTemplate.toModel(): TaskTemplateModel? {
        // An unknown type returns null from the when, so mapNotNull skips that template.
        val action = when (type) {
            "send_prompt" -> TaskTemplateAction.SendPrompt(prompt, gitPrompt, maxShowCount)
            "connect_desktop" -> TaskTemplateAction.ConnectDesktop(prompt)
            else -> return null
        }
        return TaskTemplateModel(id, title, icon, action)
    }
}
