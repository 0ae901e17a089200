/*
 * Models a task load outcome: not found, failed, or loaded content holding the task.
 */
package com.bytedance.trae.kmp.home.automation.data

sealed interface AutomationTaskLoadResult {
    data object NotFound : AutomationTaskLoadResult
    data object Failed : AutomationTaskLoadResult
    data class Content(
        val task: AutomationTask,
    ) : AutomationTaskLoadResult
}
