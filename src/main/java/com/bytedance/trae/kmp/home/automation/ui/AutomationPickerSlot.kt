/*
 * Wraps the time picker in an animated slot, passing the picker height and idle flag from the
 * shared animation and the current viewport bounds.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

internal class AutomationPickerSlot(
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker?,
    private val formViewportBounds: MutableState<Rect?>,
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) {
    @Composable
    operator fun invoke() {
        AnimatedAutomationPickerSlot(
            pickerAnimation.timeHeightPx,
            expandedPicker == AutomationExpandedPicker.Time,
            pickerAnimation.idle,
            formViewportBounds.value,
        ) {
            AutomationTimePickerSlot(state, onAction)()
        }
    }
}
