/*
 * Renders the execution-time section of the automation form as a lazy-list item. It titles a
 * FormSection with a localized string and fills it by building an AutomationFormSectionsContent
 * from the same seven constructor values and invoking it at once. The class only forwards its
 * inputs, and the mutable offset and rect holders are passed by reference, so writes made further
 * down reach whoever owns them.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_time
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

internal class AutomationExecutionTimeItem(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val contentRoot: MutableState<Offset?>,
    private val repeatAnchor: MutableState<Offset?>,
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker?,
    private val formViewportBounds: MutableState<Rect?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Runs the body with the item's LazyItemScope as receiver, which is how a call inside that
        // needs that scope gets it.
        with(item) {
            FormSection(
                title = kmpStringResource(Res.string.cmp_automation_execution_time),
                content = {
                    AutomationFormSectionsContent(
                        state = state,
                        onAction = onAction,
                        contentRoot = contentRoot,
                        repeatAnchor = repeatAnchor,
                        pickerAnimation = pickerAnimation,
                        expandedPicker = expandedPicker,
                        formViewportBounds = formViewportBounds,
                    )()
                },
            )
        }
    }
}
