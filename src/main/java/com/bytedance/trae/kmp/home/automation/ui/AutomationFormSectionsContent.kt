/*
 * Lays out the execution-time form body as one rounded, padded card holding five slots in order:
 * schedule, date, time, repeat and the expandable picker. Each slot is a small class built from
 * the form state and action callback and invoked straight away. contentRoot and repeatAnchor go
 * only to the schedule slot, while pickerAnimation, expandedPicker and formViewportBounds are
 * shared by the time slot and the picker slot.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.theme.TraeTheme

internal class AutomationFormSectionsContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val contentRoot: MutableState<Offset?>,
    private val repeatAnchor: MutableState<Offset?>,
    private val pickerAnimation: AutomationPickerAnimation,
    private val expandedPicker: AutomationExpandedPicker?,
    private val formViewportBounds: MutableState<Rect?>,
) {
    @Composable
    operator fun invoke() {
        // Modifier order matters: clip before background keeps the fill inside the 16 dp rounded
        // shape, and padding last insets the slots rather than the background.
        AutomationSeparatedColumn(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(TraeTheme.colors.bgBgBaseDefault)
                .padding(horizontal = 14.dp, vertical = 4.dp),
            { AutomationScheduleSlot(state, onAction, contentRoot, repeatAnchor)() },
            { AutomationDateSlot(state, onAction)() },
            {
                AutomationTimeSlot(
                    state = state,
                    onAction = onAction,
                    pickerAnimation = pickerAnimation,
                    expandedPicker = expandedPicker,
                    formViewportBounds = formViewportBounds,
                )()
            },
            { AutomationRepeatSlot(state, onAction)() },
            { AutomationPickerSlot(pickerAnimation, expandedPicker, formViewportBounds, state, onAction)() },
        )
    }
}
