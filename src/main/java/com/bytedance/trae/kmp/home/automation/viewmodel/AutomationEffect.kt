/*
 * Sealed set of outcome signals for automation run, toggle, delete, create and load operations; a
 * consumer can branch over every case with an exhaustive when, with data objects carrying no
 * payload and data classes carrying the ids needed to act.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

sealed interface AutomationEffect {
    data object RunFailed : AutomationEffect

    data object RunStarted : AutomationEffect

    data object RunTriggering : AutomationEffect

    data class OpenConversation(
        val chatSessionId: String,
    ) : AutomationEffect

    /**
     * chatSessionId and taskName are nullable, so a handler must cope with either being absent.
     */
    data class RunStartedAndOpenDetail(
        val taskId: String,
        val taskIndex: Int,
        val chatSessionId: String?,
        val taskName: String?,
    ) : AutomationEffect

    data class ToggleStarted(
        val taskId: String,
        val enabled: Boolean,
    ) : AutomationEffect

    data object DeleteFailed : AutomationEffect

    data object DeleteSucceeded : AutomationEffect

    data object CreateFailed : AutomationEffect

    data object CreateSucceeded : AutomationEffect

    data class RunRejected(
        val presentation: AutomationRunErrorPresentation,
    ) : AutomationEffect

    data object LoadFailed : AutomationEffect

    data class ToggleFailed(
        val taskId: String,
    ) : AutomationEffect

    data class ToggleSucceeded(
        val taskId: String,
    ) : AutomationEffect
}
