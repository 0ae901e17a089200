/*
 * Turns an execution's timestamp into display text chosen by language code, preferring scheduledAt
 * over createdAt and falling back to the raw text when it is not a parseable ISO instant.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationExecution
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object AutomationExecutionDateFormatter {
    fun format(
        execution: AutomationExecution,
        languageCode: String,
        timeZone: TimeZone = TimeZone.currentSystemDefault()
    ): String {
        // A blank scheduledAt falls back to createdAt; if both are blank, "--" is returned.
        val rawValue = execution.scheduledAt.takeIf { it.isNotBlank() } ?: execution.createdAt
        if (rawValue.isBlank()) return "--"
        // Unparseable input is shown verbatim instead of throwing; the instant is converted into
        // the given zone, the system zone by default.
        val dateTime = runCatching { Instant.parse(rawValue).toLocalDateTime(timeZone) }.getOrNull() ?: return rawValue
        val monthText = dateTime.monthNumber.toString().padStart(2, '0')
        val dayText = dateTime.dayOfMonth.toString().padStart(2, '0')
        val hourText = dateTime.hour.toString().padStart(2, '0')
        val minuteText = dateTime.minute.toString().padStart(2, '0')

        return when {
            languageCode.lowercase().startsWith("zh") -> {
                "${dateTime.year} 年 $monthText 月$dayText 日 $hourText:$minuteText"
            }
            languageCode.lowercase().startsWith("ja") -> {
                "${dateTime.year}年${monthText}月${dayText}日 $hourText:$minuteText"
            }
            else -> {
                // Converts the 24-hour clock to 12-hour: 0 gives 12, 13 gives 1, and 12 stays 12
                // and is marked PM.
                val hour12 = when {
                    dateTime.hour == 0 -> 12
                    dateTime.hour > 12 -> dateTime.hour - 12
                    else -> dateTime.hour
                }
                val amPm = if (dateTime.hour < 12) "AM" else "PM"
                "${MONTHS[dateTime.monthNumber - 1]} ${dateTime.dayOfMonth}, ${dateTime.year} at $hour12:$minuteText $amPm"
            }
        }
    }
}
