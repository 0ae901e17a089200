/*
 * Renders the weekly or monthly schedule selector by reading the repeat type, weekday set and
 * monthly day from the form state. It passes these values to AnimatedScheduleSelector along with
 * two callbacks. Each callback wraps onAction: a tapped weekday becomes ToggleWeekday and a chosen
 * day becomes UpdateMonthlyDay. Both callbacks are remembered in their own replace group and
 * rebuilt only when the onAction instance differs from the last composition. The body is skipped
 * when the composer allows skipping and the caller's flags report no change.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

// Weekly / monthly schedule selector block of the automation form.
internal class AutomationScheduleSelectorContent(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low two bits of changed equal 2 and the composer is skipping;
        // in that case the else branch keeps the previous output.
        if (((changed and 0x3) != 2 || !composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    257563683,
                    changed,
                    -1,
                    "com.bytedance.trae.kmp.home.automation.ui.AutomationFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AutomationContent.kt:1517)",
                )
            }
            // The three schedule values are read up front and handed to the selector as plain
            // arguments.
            val repeatType = state.repeatType
            val weeklyDays = state.weeklyDays
            val monthlyDay = state.monthlyDay
            // This replace group keeps the weekday callback's remembered slot apart from the
            // monthly-day one. The start and end calls must stay balanced and in this order,
            // because rememberedValue reads slots by position.
            composer.startReplaceGroup(305645547)
            val onAction = onAction
            val weekdayChanged = composer.changed(onAction)
            var rememberedToggleWeekday = composer.rememberedValue()
            // On first composition rememberedValue yields Composer.Empty, so the callback is
            // created and stored. Later passes rebuild it only when composer.changed sees a
            // different onAction; otherwise the stored instance is reused.
            if (weekdayChanged || rememberedToggleWeekday == Composer.Empty) {
                rememberedToggleWeekday = object : Function1<Int, Unit> {
                    override fun invoke(weekday: Int) {
                        // Example: tapping weekday 3 dispatches ToggleWeekday(3) to onAction, and
                        // the callback keeps no state of its own.
                        onAction(AutomationFormAction.ToggleWeekday(weekday))
                    }
                }
                composer.updateRememberedValue(rememberedToggleWeekday)
            }
            @Suppress("UNCHECKED_CAST")
            val onToggleWeekday = rememberedToggleWeekday as Function1<Int, Unit>
            composer.endReplaceGroup()
            // This uses the same remember pattern in a second group, so the two stored lambdas
            // never share or swap a slot.
            composer.startReplaceGroup(305648782)
            val monthlyDayOnAction = onAction
            val monthlyDayChanged = composer.changed(monthlyDayOnAction)
            var rememberedMonthlyDayChange = composer.rememberedValue()
            if (monthlyDayChanged || rememberedMonthlyDayChange == Composer.Empty) {
                rememberedMonthlyDayChange = object : Function1<Int, Unit> {
                    override fun invoke(day: Int) {
                        // Example: choosing day 15 sends UpdateMonthlyDay(15); no range check
                        // happens here.
                        monthlyDayOnAction(AutomationFormAction.UpdateMonthlyDay(day))
                    }
                }
                composer.updateRememberedValue(rememberedMonthlyDayChange)
            }
            @Suppress("UNCHECKED_CAST")
            val onMonthlyDayChange = rememberedMonthlyDayChange as Function1<Int, Unit>
            composer.endReplaceGroup()
            // The selector uses the same composer, so its groups nest inside this one.
            AnimatedScheduleSelector(
                repeatType = repeatType,
                weeklyDays = weeklyDays,
                monthlyDay = monthlyDay,
                onToggleWeekday = onToggleWeekday,
                onMonthlyDayChange = onMonthlyDayChange,
                composer = composer,
                changed = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the previously emitted selector and both remembered callbacks
            // untouched.
            composer.skipToGroupEnd()
        }
    }
}
