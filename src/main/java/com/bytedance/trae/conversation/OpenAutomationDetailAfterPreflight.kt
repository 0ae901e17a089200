/*
 * Checks an automation task through the preflight registry before opening it. Depending on the
 * result, it opens the detail page or shows a toast for a deleted task or a failed check.
 * Afterwards it always hides loading and clears the activity's preflight job.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.multilanguage.R

/** 打开前校验自动化任务是否存在。 */
internal suspend fun ConversationActivity.openAutomationDetailAfterPreflight(
    target: AutomationTaskDetailNavigation.Target
) {
    try {
        when (val result = TaskDomainAutomationPreflightRegistry.preflight(target)) {
            is TaskDomainAutomationPreflightResult.Found ->
                openAutomationDetail(result.target)
            TaskDomainAutomationPreflightResult.Deleted ->
                CustomToast.showLong(
                    this,
                    R.string.trae_automation_task_deleted
                )
            TaskDomainAutomationPreflightResult.Failed ->
                CustomToast.showLong(
                    this,
                    R.string.trae_conversation_network_retry
                )
        }
    } finally {
        // Runs even on cancellation or a thrown preflight, so the loading state and job reference
        // do not outlive this call.
        hideLoading()
        automationDetailPreflightJob = null
    }
}
