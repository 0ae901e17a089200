/*
 * Renders the tappable time row. Its label comes from a string resource, and its value text is
 * automationTimeText(state). Tapping sends ToggleTimePicker through onAction, using a callback
 * remembered across recompositions and rebuilt only when the onAction instance changes. The value
 * uses the primary status colour while state reports the time picker expanded, and the default
 * text colour otherwise. It follows the same pattern as the interval row, with its own test tag
 * and action.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_time
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Read-only row showing the scheduled time; tapping it toggles the time picker.
internal class TimeRowContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low two bits of changed equal 2 and the composer is skipping;
        // that case falls through to skipToGroupEnd.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1326844684,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1570)",
                )
            }
            val timeLabel = kmpStringResource(Res.string.cmp_automation_time)
            // The displayed time text is derived entirely from state, so it updates whenever this
            // body recomposes with new state.
            val timeText = automationTimeText(state)
            composer.startReplaceGroup(1104092009)
            val onAction = onAction
            val actionChanged = composer.changed(onAction)
            var rememberedToggle = composer.rememberedValue()
            // The first composition finds Composer.Empty and stores the toggle callback. Later
            // passes reuse it until composer.changed reports a different onAction.
            if (actionChanged || rememberedToggle == Composer.Empty) {
                rememberedToggle = object : () -> Unit {
                    override fun invoke() {
                        // The row only dispatches ToggleTimePicker; it never flips
                        // isTimePickerExpanded itself.
                        onAction(AutomationFormAction.ToggleTimePicker)
                    }
                }
                composer.updateRememberedValue(rememberedToggle)
            }
            @Suppress("UNCHECKED_CAST")
            val timeAction = rememberedToggle as () -> Unit
            composer.endReplaceGroup()
            // Each colour branch has its own replace group. When the expanded flag flips, one
            // group replaces the other instead of sharing slots.
            val timeValueColor = if (state.isTimePickerExpanded) {
                composer.startReplaceGroup(-132643233)
                val color = TraeTheme.colors.statusPrimaryDefault
                composer.endReplaceGroup()
                color
            } else {
                composer.startReplaceGroup(-132529308)
                val color = TraeTheme.colors.textTextDefault
                composer.endReplaceGroup()
                color
            }
            // The testTag differs from the interval row's, so tests can tell the two rows apart.
            // Like that row, it shows an arrow and no leading content or supporting text.
            ReadOnlyFormRow(
                label = timeLabel,
                value = timeText,
                testTag = "cmp_automation_form_time",
                onClick = timeAction,
                valueLeadingContent = null,
                supportingText = null,
                showArrow = true,
                bold = false,
                valueColor = timeValueColor,
                composer = composer,
                changed = 14156160,
                changed1 = 48,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes keep the row and its remembered callback as last composed.
            composer.skipToGroupEnd()
        }
    }
}
