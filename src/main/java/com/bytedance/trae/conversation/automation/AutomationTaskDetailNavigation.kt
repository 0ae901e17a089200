/*
 * Turns a scheduled task and its conversation into a Target, and builds an Intent that opens an
 * automation activity in detail mode. resolveTarget chooses local or cloud from the conversation
 * and rejects tasks it cannot address. detailIntent packs ids and an optional Target as extras.
 * open uses only resolveTarget: it shows the activity's loading view and stores a lazy preflight
 * job on the activity before starting it.
 */
package com.bytedance.trae.conversation.automation

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.openAutomationDetailAfterPreflight
import com.bytedance.trae.im.model.ScheduledTaskProduct
import com.bytedance.trae.im.service.Conversation
import java.io.Serializable
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

object AutomationTaskDetailNavigation {
    /**
     * The activity is named by a string, so it is looked up at run time; if no activity with this
     * name exists in the app's package, starting the intent fails.
     */
    const val ACTIVITY_CLASS = "com.bytedance.trae.kmp.home.automation.AutomationActivity"
    const val EXTRA_ROOT_MODE = "extra_automation_root_mode"
    const val EXTRA_TASK_ID = "extra_automation_task_id"
    const val EXTRA_CURRENT_CONVERSATION_ID = "extra_automation_current_conversation_id"
    const val EXTRA_CURRENT_CHAT_SESSION_ID = "extra_automation_current_chat_session_id"
    const val EXTRA_TASK_SOURCE = "extra_automation_task_source"
    const val EXTRA_CLI_ID = "extra_automation_cli_id"
    const val EXTRA_TASK_TARGET = "extra_automation_task_target"
    const val EXTRA_DELETED_TASK_ID = "extra_deleted_automation_task_id"
    const val EXTRA_DELETED_EXECUTION_ID = "extra_deleted_automation_execution_id"
    /**
     * Values for EXTRA_ROOT_MODE; detailIntent only ever writes ROOT_DETAIL.
     */
    const val ROOT_DETAIL = "detail"
    const val ROOT_LIST = "list"
    /**
     * Values for Target.source; resolveTarget picks SOURCE_LOCAL when conversation.isLocal is true
     * and SOURCE_CLOUD otherwise.
     */
    const val SOURCE_LOCAL = "local"
    const val SOURCE_CLOUD = "cloud"

    /**
     * Every field is nullable with a null default, and the class is Serializable so it can travel
     * inside a Target extra; resolveTarget never sets it.
     */
    data class CustomModel(
        val provider: String? = null,
        val isPreset: Boolean? = null,
        val configName: String? = null,
        val configSource: Int? = null,
        val modelName: String? = null,
        val displayModelName: String? = null,
        val useRemoteService: Boolean? = null,
        val multimodal: Boolean? = null,
        val promptMaxTokens: Int? = null,
        val toolcallHistoryMaxTokens: Int? = null
    ) : Serializable

    /**
     * Serializable so that detailIntent can store the whole object as one extra. resolveTarget
     * fills only the id, source, cliId and task text fields, so the model fields, enabled,
     * timestamps, isComplete and freshForNavigation keep their defaults.
     */
    data class Target(
        val taskId: String,
        val source: String,
        val cliId: String? = null,
        val title: String = "",
        val promptTemplate: String = "",
        val mode: String = "",
        val cron: String = "",
        val timezone: String? = null,
        val repoUrl: String? = null,
        val ref: String? = null,
        val modelName: String? = null,
        val customModel: CustomModel? = null,
        val enabled: Boolean = true,
        val createdAt: String = "",
        val updatedAt: String = "",
        val isComplete: Boolean = false,
        val freshForNavigation: Boolean = false
    ) : Serializable

    /**
     * Returns null, never a partial target, when the task id is null or blank, or when a local
     * conversation lacks a non-blank cliId. For example, local with cliId " " gives null, while
     * cloud always gets cliId null. Null task texts become "".
     */
    fun resolveTarget(task: ScheduledTaskProduct, conversation: Conversation): Target? {
        val taskId = task.scheduledTaskId?.takeIf { it.isNotBlank() } ?: return null
        val source = if (conversation.isLocal) SOURCE_LOCAL else SOURCE_CLOUD
        val cliId = if (source == SOURCE_LOCAL) {
            conversation.cliId?.takeIf { it.isNotBlank() } ?: return null
        } else {
            null
        }
        return Target(
            taskId = taskId,
            source = source,
            cliId = cliId,
            title = task.name.orEmpty(),
            promptTemplate = task.promptTemplate.orEmpty(),
            mode = task.agentMode.orEmpty(),
            cron = task.cronExpression.orEmpty(),
            timezone = task.timezone,
            repoUrl = task.repoUrl
        )
    }

    fun detailIntent(
        activity: Context,
        taskId: String,
        currentConversationId: String? = null,
        currentChatSessionId: String? = null,
        taskSource: String? = null,
        cliId: String? = null,
        target: Target? = null
    ): Intent? {
        // A blank id such as " " gives no intent, so callers must handle null.
        if (taskId.isBlank()) return null
        return Intent().setClassName(activity, ACTIVITY_CLASS).apply {
            putExtra(EXTRA_ROOT_MODE, ROOT_DETAIL)
            putExtra(EXTRA_TASK_ID, taskId)
            // Null arguments are still written, as extras holding null.
            putExtra(EXTRA_CURRENT_CONVERSATION_ID, currentConversationId)
            putExtra(EXTRA_CURRENT_CHAT_SESSION_ID, currentChatSessionId)
            putExtra(EXTRA_TASK_SOURCE, taskSource)
            putExtra(EXTRA_CLI_ID, cliId)
            putExtra(EXTRA_TASK_TARGET, target)
        }
    }

    fun open(activity: ConversationActivity, task: ScheduledTaskProduct, conversation: Conversation) {
        // Silently does nothing when no target can be resolved; the check runs with loading shown.
        val target = resolveTarget(task, conversation) ?: return
        activity.binding.loadingView.visibility = View.VISIBLE
        // Started only once held, so the check's own clearing of the field comes after it is set.
        val job = activity.lifecycleScope.launch(start = CoroutineStart.LAZY) { activity.openAutomationDetailAfterPreflight(target) }
        activity.automationDetailPreflightJob = job
        job.start()
    }
}
