/*
 * Shows the time picker for the current form state and reports each chosen hour and minute as an
 * UpdateTime action through onAction.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composable
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

internal class AutomationTimePickerSlot(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) {
    @Composable
    operator fun invoke() {
        AutomationTimePicker(state) { hour, minute ->
            onAction(AutomationFormAction.UpdateTime(hour, minute))
        }
    }
}
