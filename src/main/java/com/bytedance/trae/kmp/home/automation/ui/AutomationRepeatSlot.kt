/*
 * Decides whether the repeat panel is shown and hands that flag, with the panel, to an animated
 * container.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composable
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationIntervalUnit
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRepeatType

internal class AutomationRepeatSlot(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Hidden for sub-day intervals, custom and unavailable repeat types.
        val expanded = when {
            // Example: an Interval in Hours gives false, while an Interval in Days falls through
            // to true, as does every repeat type not matched above.
            state.repeatType == AutomationRepeatType.Interval && state.intervalUnit != AutomationIntervalUnit.Days -> false
            state.repeatType == AutomationRepeatType.Custom -> false
            state.repeatType == AutomationRepeatType.Unavailable -> false
            else -> true
        }
        AnimatedAutomationFormContent(expanded) {
            AutomationRepeatPanel(state, onAction)
        }
    }
}
