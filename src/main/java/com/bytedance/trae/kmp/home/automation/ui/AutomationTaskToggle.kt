/*
 * Turns a switch change for one task into an AutomationAction.Toggle carrying the task id and new
 * checked value, sent through onAction.
 */
package com.bytedance.trae.kmp.home.automation.ui

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem

internal class AutomationTaskToggle(
    private val onAction: (AutomationAction) -> Unit,
    private val task: AutomationTaskUiItem,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onAction(AutomationAction.Toggle(task.id, checked))
    }
}
