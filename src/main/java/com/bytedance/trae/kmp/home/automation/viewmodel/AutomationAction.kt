/*
 * Defines a sealed set of six actions, so an exhaustive when over them must handle each one.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

sealed interface AutomationAction {
    data object Refresh : AutomationAction
    data object RefreshTemplates : AutomationAction
    data object LoadNextPage : AutomationAction
    /**
     * Carries the wanted enabled state rather than asking for a flip.
     */
    data class Toggle(val taskId: String, val enabled: Boolean) : AutomationAction
    data class Run(val taskId: String) : AutomationAction
    data class Delete(val taskId: String) : AutomationAction
}
