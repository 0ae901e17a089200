/*
 * Turns a five-field cron expression into a short label: a daily time, or weekday names followed
 * by a time. Any expression outside that shape is returned unchanged.
 */
package com.bytedance.trae.conversation.chat.block

/** A cron expression ("minute hour day month weekday") as a run frequency: daily or on named weekdays, at a time. */
object ScheduleCronFormatter {
    /** weekdayNames run from Sunday (cron 0) to Saturday; an expression of another shape shows as it is. */
    fun format(cronExpr: String, dailyText: String, weekdayNames: List<String>): String {
        val fields = cronExpr.trim().split(Regex("\\s+"))
        if (fields.size != 5) return cronExpr
        val (minute, hour, day, month, weekday) = fields
        val m = minute.toIntOrNull() ?: return cronExpr
        val h = hour.toIntOrNull() ?: return cronExpr
        if (day != "*" || month != "*") return cronExpr
        val time = "%02d:%02d".format(h, m)
        if (weekday == "*") return "$dailyText $time"
        // Every comma item must be a number, and 7 wraps to index 0. With Sunday-first names, "0 9
        // * * 1,7" gives "Mon, Sun 09:00". A range such as 1-5, or a negative index, returns the
        // raw expression.
        val days = weekday.split(",").map { it.toIntOrNull()?.let { d -> weekdayNames.getOrNull(d % 7) } ?: return cronExpr }
        return days.joinToString(", ") + " " + time
    }
}
