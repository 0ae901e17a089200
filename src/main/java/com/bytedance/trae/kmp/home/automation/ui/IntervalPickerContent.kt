/*
 * Builds the interval value and unit picker. Two callbacks turn a new Long value into
 * UpdateIntervalValue and a new AutomationIntervalUnit into UpdateIntervalUnit. Both are handed,
 * with the whole form state, to AutomationIntervalPicker. Each callback is remembered in its own
 * replace group and recreated only when the onAction instance changes, so the picker sees stable
 * function objects. IntervalPickerSlot hosts this content, and the class keeps nothing besides its
 * two constructor values.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationIntervalUnit

// Interval value / unit picker that forwards edits as form actions.
internal class IntervalPickerContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1273791864,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1551)",
                )
            }
            // The state is copied locally and passed whole to the picker below.
            val state = state
            composer.startReplaceGroup(-769596818)
            val onAction = onAction
            // Both groups compare the same onAction, so the two callbacks are rebuilt together or
            // not at all.
            val valueChanged = composer.changed(onAction)
            var rememberedValueChange = composer.rememberedValue()
            // The first composition finds Composer.Empty and stores a new callback. After that, it
            // is replaced only when composer.changed sees another onAction.
            if (valueChanged || rememberedValueChange == Composer.Empty) {
                rememberedValueChange = object : Function1<Long, Unit> {
                    override fun invoke(value: Long) {
                        // Example: the picker reporting 30 sends UpdateIntervalValue(30L). The
                        // value is passed through without clamping, so zero or negative numbers
                        // reach onAction unchanged.
                        onAction(AutomationFormAction.UpdateIntervalValue(value))
                    }
                }
                composer.updateRememberedValue(rememberedValueChange)
            }
            @Suppress("UNCHECKED_CAST")
            val onIntervalValueChange = rememberedValueChange as Function1<Long, Unit>
            composer.endReplaceGroup()
            // This second group keeps the unit callback in its own slot. The two groups must stay
            // in this order for rememberedValue to return the matching lambda.
            composer.startReplaceGroup(-769593491)
            val unitOnAction = onAction
            val unitChanged = composer.changed(unitOnAction)
            var rememberedUnitChange = composer.rememberedValue()
            if (unitChanged || rememberedUnitChange == Composer.Empty) {
                rememberedUnitChange = object : Function1<AutomationIntervalUnit, Unit> {
                    override fun invoke(unit: AutomationIntervalUnit) {
                        // The picked unit is forwarded unchanged inside UpdateIntervalUnit, with
                        // no check against the current value.
                        unitOnAction(AutomationFormAction.UpdateIntervalUnit(unit))
                    }
                }
                composer.updateRememberedValue(rememberedUnitChange)
            }
            @Suppress("UNCHECKED_CAST")
            val onIntervalUnitChange = rememberedUnitChange as Function1<AutomationIntervalUnit, Unit>
            composer.endReplaceGroup()
            // Edits leave only through onAction; this class never changes state itself.
            AutomationIntervalPicker(
                state = state,
                onIntervalValueChange = onIntervalValueChange,
                onIntervalUnitChange = onIntervalUnitChange,
                composer = composer,
                changed = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipped passes keep the picker and its remembered callbacks as they were.
            composer.skipToGroupEnd()
        }
    }
}
