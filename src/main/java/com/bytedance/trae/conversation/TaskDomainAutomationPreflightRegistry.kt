/*
 * Holds one installed preflight implementation for the whole process and forwards each call to it,
 * answering Failed while none is installed.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation

object TaskDomainAutomationPreflightRegistry {
    private var preflight: TaskDomainAutomationPreflight? = null

    fun install(preflight: TaskDomainAutomationPreflight) {
        // Each install replaces any earlier implementation.
        this.preflight = preflight
    }

    suspend fun preflight(
        target: AutomationTaskDetailNavigation.Target,
    ): TaskDomainAutomationPreflightResult =
        preflight?.preflight(target) ?: TaskDomainAutomationPreflightResult.Failed
}
