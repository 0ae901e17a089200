/*
 * Predicate for flow.first that is true once the task id is listed or the first task page has
 * loaded.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState

internal class FormTaskPresenceCheck(
    private val taskId: String?
) {
    operator fun invoke(state: AutomationUiState): Boolean {
        return state.tasks.any { it.id == taskId } || state.hasLoadedFirstPage
    }

}
