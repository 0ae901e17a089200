/*
 * Derives the hour and minute a form shows from an AutomationCronSchedule, using the current local
 * time for whatever the schedule lacks.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 表单时间数据
 */
internal data class AutomationFormTime(
    val hour: Int,
    val minute: Int
) {
    companion object {
        fun fromSchedule(schedule: AutomationCronSchedule): AutomationFormTime {
            val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            // Only these four schedule kinds supply a time string; any other kind yields null
            // here.
            val timeString = when (schedule) {
                is AutomationCronSchedule.Daily -> schedule.time
                is AutomationCronSchedule.Weekly -> schedule.time
                is AutomationCronSchedule.Monthly -> schedule.time
                is AutomationCronSchedule.EveryDays -> schedule.time
                else -> null
            }
            val parts = timeString
                ?.split(':')
                ?.mapNotNull { it.toIntOrNull() }
            // Needs exactly two integer parts: "09:30" gives 9 and 30, while "9" or "a:30" falls
            // through.
            return if (parts?.size == 2) {
                AutomationFormTime(hour = parts[0], minute = parts[1])
            } else if (schedule is AutomationCronSchedule.EveryHours) {
                // An hourly schedule keeps its own minute but takes the current hour.
                AutomationFormTime(hour = now.hour, minute = schedule.minute)
            } else {
                AutomationFormTime(hour = now.hour, minute = now.minute)
            }
        }
    }
}
