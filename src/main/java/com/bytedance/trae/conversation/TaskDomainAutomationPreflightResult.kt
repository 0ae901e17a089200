/*
 * Closed set of preflight outcomes: Found carries the target to use, while Deleted and Failed
 * carry nothing.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation

sealed interface TaskDomainAutomationPreflightResult {
    data class Found(
        val target: AutomationTaskDetailNavigation.Target,
    ) : TaskDomainAutomationPreflightResult

    data object Deleted : TaskDomainAutomationPreflightResult

    data object Failed : TaskDomainAutomationPreflightResult
}
