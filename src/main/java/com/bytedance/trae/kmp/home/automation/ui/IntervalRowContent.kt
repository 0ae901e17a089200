/*
 * Renders the tappable interval row. The label comes from a string resource, and the value text
 * joins getIntervalValue(state) and the unit name with one space. Tapping dispatches
 * ToggleIntervalPicker through a callback that is remembered while onAction stays the same. The
 * value uses the primary status colour when state says the interval picker is expanded, and the
 * default text colour otherwise. This way the row shows whether its picker is open.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_interval_every
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.home.automation.viewmodel.getIntervalValue
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Read-only row showing the repeat interval; tapping it toggles the interval picker.
internal class IntervalRowContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // This is the same skip rule as the other blocks: the body is skipped only when the flags
        // report no change and the composer is skipping.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2000645264,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1530)",
                )
            }
            val intervalLabel = kmpStringResource(Res.string.cmp_automation_interval_every)
            // Example: a value of 2 with unit text "hours" yields "2 hours". intervalUnitText
            // takes the composer, so it is looked up during composition.
            val intervalText = "${getIntervalValue(state)} ${intervalUnitText(state.intervalUnit, composer, 0)}"
            composer.startReplaceGroup(-1232512212)
            val onAction = onAction
            val actionChanged = composer.changed(onAction)
            var rememberedToggle = composer.rememberedValue()
            // On first composition the slot holds Composer.Empty, so the toggle callback is
            // created and stored. It is replaced later only when composer.changed sees a different
            // onAction.
            if (actionChanged || rememberedToggle == Composer.Empty) {
                rememberedToggle = object : () -> Unit {
                    override fun invoke() {
                        // The row sends only ToggleIntervalPicker and does not touch
                        // isIntervalPickerExpanded itself.
                        onAction(AutomationFormAction.ToggleIntervalPicker)
                    }
                }
                composer.updateRememberedValue(rememberedToggle)
            }
            @Suppress("UNCHECKED_CAST")
            val intervalAction = rememberedToggle as () -> Unit
            composer.endReplaceGroup()
            // Each branch reads its theme colour inside its own replace group. Switching between
            // expanded and collapsed therefore swaps groups instead of reusing the other branch's
            // slots.
            val intervalValueColor = if (state.isIntervalPickerExpanded) {
                composer.startReplaceGroup(447102064)
                val color = TraeTheme.colors.statusPrimaryDefault
                composer.endReplaceGroup()
                color
            } else {
                composer.startReplaceGroup(447231861)
                val color = TraeTheme.colors.textTextDefault
                composer.endReplaceGroup()
                color
            }
            // The fixed testTag gives tests a handle on this row. The row shows an arrow, no
            // leading content and no supporting text.
            ReadOnlyFormRow(
                label = intervalLabel,
                value = intervalText,
                testTag = "cmp_automation_interval",
                onClick = intervalAction,
                valueLeadingContent = null,
                supportingText = null,
                showArrow = true,
                bold = false,
                valueColor = intervalValueColor,
                composer = composer,
                changed = 14156160,
                changed1 = 48,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes keep the row and its remembered toggle callback unchanged.
            composer.skipToGroupEnd()
        }
    }
}
