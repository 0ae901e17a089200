/*
 * Reduces a five-field cron expression to one AutomationCronSchedule preset, or to Unavailable
 * when it cannot. parse tries step presets first, then wildcard shapes, then a fixed time filtered
 * by weekday or day of month, with expandField checking and expanding single fields. The fourth
 * field is never read.
 */
package com.bytedance.trae.kmp.home.automation.data

object AutomationCronParser {
    private val weekdayNames = mapOf(
        "" to 0,
        "" to 1,
        "" to 2,
        "" to 3,
        "" to 4,
        "" to 5,
        "" to 6,
    )

    fun parse(raw: String?): AutomationCronSchedule {
        val trimmed = raw?.trim() ?: return AutomationCronSchedule.Unavailable
        var parts = trimmed.split(Regex("\\s+"))
        // Fields from the sixth onward are dropped, and fewer than five fields fail.
        if (parts.size != 5) {
            if (parts.size > 5) {
                parts = parts.take(5)
            } else {
                return AutomationCronSchedule.Unavailable
            }
        }
        val (minute, hour, dom, _, dow) = parts

        // interval presets
        detectStep(minute)?.let { return AutomationCronSchedule.EveryMinutes(it) }
        detectStep(hour)?.let { return AutomationCronSchedule.EveryHours(it, 0) }
        detectStep(dom)?.let {
            val startMinute = parseLeadingIntOrZero(minute)
            val startHour = parseLeadingIntOrZero(hour)
            if (startMinute !in 0..59 || startHour !in 0..23) return AutomationCronSchedule.Unavailable
            val time = formatTime(startHour, startMinute)
            return AutomationCronSchedule.EveryDays(it, time)
        }

        if (minute == "*" && hour == "*" && dom == "*" && dow == "*") {
            return AutomationCronSchedule.EveryMinutes(1)
        }
        // Any fixed minute here, like "15 * * * *", is still treated as hourly.
        if (hour == "*" && dom == "*" && dow == "*") {
            return AutomationCronSchedule.EveryHours(1, 0)
        }

        // only the first value of a minute/hour list or range is used
        val minuteValue = expandField(minute, 0, 59)?.firstOrNull() ?: return AutomationCronSchedule.Unavailable
        val hourValue = expandField(hour, 0, 23)?.firstOrNull() ?: return AutomationCronSchedule.Unavailable
        val time = formatTime(hourValue, minuteValue)

        // A weekday list wins over a day of month, and "30 9 * * *" skips both branches to become
        // Daily("09:30").
        if (dow != "*") {
            val weekdays = expandWeekdays(dow) ?: return AutomationCronSchedule.Unavailable
            return AutomationCronSchedule.Weekly(weekdays, time)
        }
        if (dom != "*") {
            val day = expandField(dom, 1, 31)?.firstOrNull() ?: return AutomationCronSchedule.Unavailable
            return AutomationCronSchedule.Monthly(day, time)
        }
        return AutomationCronSchedule.Daily(time)
    }

    /**
     * Returns the sorted distinct values of a comma-separated field within min..max, or null for a
     * blank field, a bad or non-positive step, a non-numeric or out-of-range value, or a reversed
     * range.
     */
    private fun expandField(
        field: String,
        min: Int,
        max: Int,
        names: Map<String, Int> = emptyMap(),
    ): List<Int>? {
        if (field.isBlank()) return null
        val out = linkedSetOf<Int>()
        val normalized = field.uppercase()
        normalized.split(',').forEach { token ->
            val parts = token.split(*charArrayOf())
            if (parts.size > 2) return null
            val step = if (parts.size == 2) {
                parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return null
            } else {
                1
            }
            val rangePart = parts[0]
            if (rangePart == "*") {
                // A step of 15 over 0..59 adds 0, 15, 30 and 45.
                for (v in min..max step step) out += v
                return@forEach
            }
            val pieces = rangePart.split(*charArrayOf())
            if (pieces.size > 2) return null
            val startToken = pieces[0]
            val endToken = pieces.getOrNull(1)
            val start = fieldValue(startToken, names) ?: return null
            if (start !in min..max) return null
            val end = if (endToken != null) {
                fieldValue(endToken, names) ?: return null
            } else {
                // A lone start with a step runs up to max.
                if (parts.size == 2) max else start
            }
            if (end !in min..max || end < start) return null
            for (v in start..end step step) out += v
        }
        return out.sorted()
    }

    // Maps cron weekdays (0 or 7 = Sunday) to indices starting at Monday = 0, Sunday = 6
    private fun expandWeekdays(field: String): List<Int>? {
        val replaced = weekdayNames.entries.fold(field.uppercase()) { acc, (name, num) ->
            acc.replace(name, num.toString())
        }
        val values = expandField(replaced, 0, 7) ?: return null
        // Sunday, given as 0 or 7, is merged as 7 and then shifted, so [0, 1, 7] becomes [1, 7]
        // after dedup and sort, then [0, 6].
        return values.map { if (it == 0) 7 else it }.distinct().sorted().map { if (it == 7) 6 else it - 1 }
    }

    private fun fieldValue(field: String, names: Map<String, Int>): Int? = names[field] ?: field.toIntOrNull()

    private fun formatTime(hour: Int, minute: Int): String {
        // Both parts are padded to two digits, so formatTime(9, 5) yields "09:05".
        fun pad(v: Int): String = v.toString().padStart(2, '0')
        return "${pad(hour)}:${pad(minute)}"
    }

    private fun detectStep(field: String): Long? {
        val match = Regex("""\*/(\d+)""").matchEntire(field) ?: return null
        return match.groupValues[1].toLongOrNull()
    }

    private fun parseLeadingIntOrZero(field: String): Int {
        // Only leading digits count, so "5,10" gives 5 and "*" gives 0.
        val match = Regex("""^\d+""").find(field)
        return match?.value?.toIntOrNull() ?: 0
    }
}
