/*
 * Lays out the interval section as an AutomationSeparatedColumn with two blocks in a fixed order.
 * IntervalRowContent comes first, followed by IntervalPickerSlot. Both blocks are wrapped with
 * rememberComposableLambda, so each keeps one lambda across recompositions while pointing at a
 * freshly built content object. The row needs only state and onAction. The slot also takes the
 * picker animation, the expanded picker and the viewport bounds.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

// Groups the interval row and its picker slot in a separated column.
internal class SeparatedColumnContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker,
    private val formViewportBounds: MutableState<Rect?>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the change flags report no change and the composer is skipping.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1303153835,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1527)",
                )
            }
            // The array order is the display order, so reordering it would move the picker slot
            // above its row. Each rememberComposableLambda key matches the key that its content
            // class passes to traceEventStart.
            AutomationSeparatedColumn(
                modifier = Modifier,
                contentBlocks = arrayOf(
                    rememberComposableLambda(2000645264, true, IntervalRowContent(state, onAction)),
                    rememberComposableLambda(
                        -13335919,
                        true,
                        IntervalPickerSlot(pickerAnimation, expandedPicker, formViewportBounds, state, onAction),
                    ),
                ),
                composer = composer,
                changed = 6,
                changed1 = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes keep both blocks as last composed.
            composer.skipToGroupEnd()
        }
    }
}
