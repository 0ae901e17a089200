/*
 * Defines a sealed set of nine actions; only Toggle and OpenExecution carry data, and the other
 * seven are singleton objects.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

sealed interface AutomationDetailAction {
    data object TaskCardClicked : AutomationDetailAction
    data object Run : AutomationDetailAction
    /**
     * Carries the target enabled state, not a flip.
     */
    data class Toggle(val enabled: Boolean) : AutomationDetailAction
    data object Delete : AutomationDetailAction
    data object ShowMoreMenu : AutomationDetailAction
    data object DismissMoreMenu : AutomationDetailAction
    data object RefreshHistory : AutomationDetailAction
    data object LoadNextPage : AutomationDetailAction
    data class OpenExecution(val executionId: String) : AutomationDetailAction
}
