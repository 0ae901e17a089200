/*
 * Places the interval picker inside AnimatedAutomationPickerSlot and marks it active only when
 * expandedPicker is Interval. The target height and idle flag come from pickerAnimation. The
 * current form viewport bounds are read from formViewportBounds. The picker body is
 * IntervalPickerContent, wrapped by rememberComposableLambda so the slot keeps one lambda across
 * recompositions.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.geometry.Rect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

// Animated slot that hosts the interval picker while it is the expanded picker.
internal class IntervalPickerSlot(
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker,
    private val formViewportBounds: MutableState<Rect?>,
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the change flags report no change and the composer is skipping.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -13335919,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1545)",
                )
            }
            // Example: when expandedPicker names another picker, active is false, yet
            // targetHeightPx still carries the interval height. Reading formViewportBounds.value
            // here makes this body recompose when the bounds change, and a null value is passed
            // through as is.
            AnimatedAutomationPickerSlot(
                targetHeightPx = pickerAnimation.intervalHeightPx,
                active = expandedPicker == AutomationExpandedPicker.Interval,
                animationIdle = pickerAnimation.idle,
                viewportBounds = formViewportBounds.value,
                content = rememberComposableLambda(-1273791864, true, IntervalPickerContent(state, onAction)),
                composer = composer,
                changed = 24576,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes leave the slot and its content lambda as last composed.
            composer.skipToGroupEnd()
        }
    }
}
