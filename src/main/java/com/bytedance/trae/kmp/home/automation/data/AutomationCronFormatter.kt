/*
 * Turns a parsed AutomationCronSchedule into display text by matching its variant and passing that
 * variant's fields to the corresponding AutomationCronTextCatalog entry, so all wording lives in
 * the catalog.
 */
package com.bytedance.trae.kmp.home.automation.data

object AutomationCronFormatter {
    fun format(
        schedule: AutomationCronSchedule,
        catalog: AutomationCronTextCatalog,
    ): String {
        return when (schedule) {
            is AutomationCronSchedule.Daily -> catalog.daily(schedule.time)
            is AutomationCronSchedule.Weekly -> catalog.weekly(
                schedule.weekdayIndices.map(catalog.weekdays::get),
                schedule.time,
            )

            is AutomationCronSchedule.Monthly -> catalog.monthly(schedule.day, schedule.time)
            is AutomationCronSchedule.EveryMinutes -> catalog.everyMinutes(schedule.interval)
            is AutomationCronSchedule.EveryHours -> catalog.everyHours(schedule.interval)
            is AutomationCronSchedule.EveryDays -> catalog.everyDays(schedule.interval, schedule.time)
            AutomationCronSchedule.Custom -> catalog.custom
            AutomationCronSchedule.Unavailable -> catalog.unavailable
        }
    }
}
