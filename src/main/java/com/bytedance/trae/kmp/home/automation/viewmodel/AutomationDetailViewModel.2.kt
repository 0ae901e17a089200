package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationExecution
import com.bytedance.trae.kmp.home.automation.data.AutomationHistoryState
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptDocument
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskSource

import kotlinx.datetime.TimeZone

internal fun AutomationHistoryState.toUiState(
    languageCode: String,
    timeZone: TimeZone,
    taskSource: AutomationTaskSource,
    currentConversationId: String?,
    currentChatSessionId: String?
): AutomationHistoryUiState {
    return AutomationHistoryUiState(
        hasLoadedFirstPage = hasLoadedFirstPage,
        isLoadingFirstPage = isLoadingFirstPage,
        isRefreshing = isRefreshing,
        isLoadingNextPage = isLoadingNextPage,
        nextPageFailed = nextPageFailed,
        nextPageToken = nextPageToken,
        items = items.map { execution ->
            AutomationExecutionUiItem(
                id = execution.id,
                displayDate = AutomationExecutionDateFormatter.format(execution, languageCode, timeZone),
                badge = execution.getBadge(),
                chatSessionId = execution.chatSessionId,
                openableSessionId = execution.getOpenableSessionId(),
                failurePresentation = execution.getFailurePresentation(),
                executionTime = execution.scheduledAt.ifBlank { execution.createdAt },
                isCurrent = execution.isCurrent(taskSource, currentConversationId, currentChatSessionId)
            )
        }
    )
}

internal fun AutomationTask.toDetailUiItem(resolvedModelDisplayName: String? = null): AutomationDetailTaskUiItem {
    return AutomationDetailTaskUiItem(
        id = id,
        name = name,
        mode = mode,
        prompt = AutomationPromptDocument
            .parse(promptTemplate, description.orEmpty())
            .readOnlyPresentation,
        enabled = enabled,
        schedule = schedule,
        modelName = modelName,
        modelDisplayName = customModel?.displayModelName ?: resolvedModelDisplayName,
        repositoryName = repositoryName,
        branch = ref
    )
}

fun AutomationExecution.getBadge(): AutomationExecutionBadge {
    return when {
        // Order matters: Waiting is checked before Error and Running, so a waiting task status or
        // session status wins over a status that is also in the error or running sets. The
        // session-status check applies only while status is not terminal.
        status == "8" ||
            latestTaskStatus.equals("waiting_for_action", ignoreCase = true) ||
            (!status.let { it in TERMINAL_STATUSES } && chatSessionStatus == WAITING_SESSION_STATUS) ->
            AutomationExecutionBadge.Waiting

        // Task status is lowercased before matching, but status is matched exactly as given.
        status in ERROR_STATUSES || latestTaskStatus?.lowercase() in ERROR_STATUSES ->
            AutomationExecutionBadge.Error

        status in RUNNING_STATUSES || status in RUNNING_SESSION_STATUSES ||
            latestTaskStatus?.lowercase() in RUNNING_TASK_STATUSES ->
            AutomationExecutionBadge.Running

        else -> AutomationExecutionBadge.None
    }
}

internal fun AutomationExecutionUiItem.isActiveForConversationOpen(): Boolean {
    return badge == AutomationExecutionBadge.Running || badge == AutomationExecutionBadge.Waiting
}

fun AutomationExecution.isCurrent(
    source: AutomationTaskSource,
    currentConversationId: String?,
    currentChatSessionId: String?
): Boolean {
    return when (source) {
        // Cloud runs match on the chat session id alone. A null or blank current id never matches,
        // so blank ids on both sides don't mark every run as current.
        AutomationTaskSource.Cloud -> !currentChatSessionId.isNullOrBlank() && chatSessionId == currentChatSessionId
        AutomationTaskSource.Local -> {
            // Local runs need both the conversation id and the session id to match, and both
            // current ids must be non-blank.
            !currentConversationId.isNullOrBlank() &&
                !currentChatSessionId.isNullOrBlank() &&
                id == currentConversationId &&
                chatSessionId == currentChatSessionId
        }
    }
}

fun AutomationExecution.getOpenableSessionId(): String? {
    val sessionId = chatSessionId
    // Null when the id is blank or the session was deleted, so such runs can't be opened.
    return sessionId?.takeIf { it.isNotBlank() && !chatSessionDeleted }
}

private fun AutomationExecution.getFailurePresentation(): AutomationExecutionFailurePresentation? {
    // Only runs with the Error badge get a failure presentation. The reason is matched lowercased,
    // and unknown reasons are passed through as Raw with that lowercased text.
    if (getBadge() != AutomationExecutionBadge.Error) return null
    return when (val reason = failReason?.lowercase()) {
        "daily_limit_reached" -> AutomationExecutionFailurePresentation.DailyLimitReached
        "execution_timeout" -> AutomationExecutionFailurePresentation.ExecutionTimeout
        "no_entitlement" -> AutomationExecutionFailurePresentation.NoEntitlement
        "not_in_activity_time" -> AutomationExecutionFailurePresentation.NotInActivityTime
        "parallel_limited" -> parallelLimitedPresentation()
        "prompt_too_long" -> AutomationExecutionFailurePresentation.PromptTooLong
        "quota_exhausted" -> AutomationExecutionFailurePresentation.QuotaExhausted
        "sandbox_failed" -> AutomationExecutionFailurePresentation.SandboxFailed
        "sensitive_content" -> AutomationExecutionFailurePresentation.SensitiveContent
        "session_failed" -> AutomationExecutionFailurePresentation.SessionFailed
        "token_expired" -> AutomationExecutionFailurePresentation.TokenExpired
        "model_error" -> AutomationExecutionFailurePresentation.ModelError
        "worker_offline" -> AutomationExecutionFailurePresentation.WorkerOffline
        "unknown" -> AutomationExecutionFailurePresentation.Unknown
        "", null -> null
        else -> AutomationExecutionFailurePresentation.Raw(reason)
    }
}

private fun AutomationExecution.parallelLimitedPresentation(): AutomationExecutionFailurePresentation {
    // A missing, zero or negative limit falls back to DEFAULT_PARALLEL_LIMIT. For example, a limit
    // of 0 shows as 2.
    val limit = failDetail?.limit?.takeIf { it > 0 } ?: DEFAULT_PARALLEL_LIMIT
    // Once the run has been retried, the terminate reason picks the message. An unrecognised
    // reason shows the plain limit.
    if (retryCount > 0) {
        return when (failDetail?.terminateReason) {
            "timeout" -> AutomationExecutionFailurePresentation.ParallelLimitedTimeout
            "superseded" -> AutomationExecutionFailurePresentation.ParallelLimitedSuperseded
            "exhausted" -> AutomationExecutionFailurePresentation.ParallelLimitedExhausted(limit)
            "token_expired" -> AutomationExecutionFailurePresentation.ParallelLimitedTokenExpired
            else -> AutomationExecutionFailurePresentation.ParallelLimited(limit)
        }
    }
    // On the first failure, the running count is shown next to the limit when it is present.
    val running = failDetail?.running
    return if (running != null) {
        AutomationExecutionFailurePresentation.ParallelLimitedFirstFailure(running, limit)
    } else {
        AutomationExecutionFailurePresentation.ParallelLimited(limit)
    }
}

private val RUNNING_STATUSES = setOf("pending", "running", "retrying")
private val RUNNING_SESSION_STATUSES = setOf("1", "2", "3", "9", "10")
private val RUNNING_TASK_STATUSES = setOf("submitting", "in_progress")
private val ERROR_STATUSES = setOf("6", "failed", "error")
private val TERMINAL_STATUSES = setOf("finished", "failed", "stopped")

private const val DEFAULT_PARALLEL_LIMIT = 2
private const val WAITING_SESSION_STATUS = 8
private const val AUTOMATION_DETAIL_LOG_TAG = "KMP.AutomationDetail"
private const val RUN_HISTORY_REFRESH_DELAY_MS = 2_000L

internal val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
