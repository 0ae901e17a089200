/*
 * Suspending check that turns a task-detail target into a found, deleted or failed preflight
 * result.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation

interface TaskDomainAutomationPreflight {
    suspend fun preflight(
        target: AutomationTaskDetailNavigation.Target,
    ): TaskDomainAutomationPreflightResult
}
