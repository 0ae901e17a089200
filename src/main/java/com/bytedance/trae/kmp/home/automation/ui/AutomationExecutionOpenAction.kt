/*
 * Binds one execution to the action handler as a no-argument callback; each invoke sends
 * OpenExecution with that execution's id to onAction.
 */
package com.bytedance.trae.kmp.home.automation.ui

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionUiItem

internal class AutomationExecutionOpenAction(
    private val onAction: (AutomationDetailAction) -> Unit,
    private val execution: AutomationExecutionUiItem,
) : () -> Unit {
    override fun invoke() {
        onAction(AutomationDetailAction.OpenExecution(execution.id))
    }
}
