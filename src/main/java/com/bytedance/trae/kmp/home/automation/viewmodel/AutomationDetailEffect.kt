/*
 * Closed set of detail-screen events: payload-free objects for simple outcomes, and data classes
 * carrying task ids, names or presentation models. Because the interface is sealed, an exhaustive
 * `when` must handle every case.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.tasks.TaskConversation

sealed interface AutomationDetailEffect {
    data object ShowLocalManagementHint : AutomationDetailEffect
    data object HistoryLoadFailed : AutomationDetailEffect
    data object DeleteFailed : AutomationDetailEffect
    data object RunFailed : AutomationDetailEffect
    data object RunTriggering : AutomationDetailEffect
    /**
     * Both fields are nullable, so consumers must cope with a started run that has no session id
     * or task name.
     */
    data class RunStarted(val chatSessionId: String?, val taskName: String?) : AutomationDetailEffect
    data class RunRejected(val presentation: AutomationRunErrorPresentation) : AutomationDetailEffect
    data class ShowExecutionFailure(val presentation: AutomationExecutionFailurePresentation) : AutomationDetailEffect
    data class ToggleStarted(val taskId: String, val enabled: Boolean) : AutomationDetailEffect
    data class ToggleSucceeded(val taskId: String) : AutomationDetailEffect
    data class ToggleFailed(val taskId: String) : AutomationDetailEffect
    data class DeleteSucceeded(val taskId: String) : AutomationDetailEffect
    /**
     * `isExecutionActive` defaults to false, so callers that don't pass it produce an inactive
     * conversation.
     */
    data class OpenConversation(
        val taskId: String,
        val taskName: String,
        val executionId: String,
        val chatSessionId: String,
        val executionTime: String,
        val conversation: TaskConversation,
        val isExecutionActive: Boolean = false,
    ) : AutomationDetailEffect
}
