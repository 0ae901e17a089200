/*
 * Handles a tap on a task row: records a page click with the task id, then opens its detail by id
 * and list index.
 */
package com.bytedance.trae.kmp.home.automation.ui

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem

internal class AutomationTaskOpenDetail(
    private val task: AutomationTaskUiItem,
    private val onOpenDetail: (String, Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        automationTracker.trackPageClick(taskId = task.id)
        onOpenDetail(task.id, index)
    }
}
