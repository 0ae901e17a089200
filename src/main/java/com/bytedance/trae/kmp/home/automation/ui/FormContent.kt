/*
 * Shows the interval section of the automation form through AnimatedAutomationFormContent. Its
 * first argument is true only when the repeat type is Interval. The content is a
 * SeparatedColumnContent built from all five inputs, and it holds the interval row and the
 * interval picker slot. Every field here is therefore only forwarded downward. The content is
 * wrapped with rememberComposableLambda, so one lambda object survives recompositions while its
 * body uses the newest inputs.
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
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRepeatType

// Interval section, only visible when the repeat type is Interval.
internal class FormContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker,
    private val formViewportBounds: MutableState<Rect?>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // This is the same skip rule as the sibling blocks: the body runs unless the change flags
        // report no change and the composer is skipping.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    233872834,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1526)",
                )
            }
            // Example: with repeatType Weekly the first argument is false, and it becomes true
            // only for Interval. A new SeparatedColumnContent is allocated on each run of this
            // body, and rememberComposableLambda keeps the outer lambda stable while pointing it
            // at that new block.
            AnimatedAutomationFormContent(
                state.repeatType == AutomationRepeatType.Interval,
                false,
                null,
                rememberComposableLambda(
                    -1303153835,
                    true,
                    SeparatedColumnContent(
                        state,
                        onAction,
                        pickerAnimation,
                        expandedPicker,
                        formViewportBounds,
                    ),
                ),
                composer,
                3072,
                6,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes keep the section as last composed.
            composer.skipToGroupEnd()
        }
    }
}
