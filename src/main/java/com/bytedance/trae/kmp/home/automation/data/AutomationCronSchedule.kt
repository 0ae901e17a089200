/*
 * Models a recurring schedule as a sealed set of cases, so an exhaustive `when` must handle each
 * one. Interval cases carry a `Long` count, clock-based cases carry a time string, and
 * `Unavailable` and `Custom` carry no data.
 */
package com.bytedance.trae.kmp.home.automation.data

sealed interface AutomationCronSchedule {
    data object Unavailable : AutomationCronSchedule

    data class EveryMinutes(
        val interval: Long,
    ) : AutomationCronSchedule

    /**
     * Omitting `minute` gives 0, so `EveryHours(2)` equals `EveryHours(2, 0)`.
     */
    data class EveryHours(
        val interval: Long,
        val minute: Int = 0,
    ) : AutomationCronSchedule

    data class Daily(
        val time: String,
    ) : AutomationCronSchedule

    data class EveryDays(
        val interval: Long,
        val time: String,
    ) : AutomationCronSchedule

    data class Weekly(
        val weekdayIndices: List<Int>,
        val time: String,
    ) : AutomationCronSchedule

    data class Monthly(
        val day: Int,
        val time: String,
    ) : AutomationCronSchedule

    data object Custom : AutomationCronSchedule
}
