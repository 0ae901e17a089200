/*
 * Decides whether a timestamp's local time of day falls inside any configured minute window.
 * parseTimePeriod turns a JSON object with "start_time" and "end_time" strings of the form "H:MM"
 * into minutes since midnight. isInAnyTimePeriod converts the timestamp to minutes using the
 * default-zone Calendar, then checks it against each window, skipping null or invalid ones. No
 * mutable state is kept.
 */
package com.bytedance.sdk.account.induce

import com.bytedance.sdk.account.log.AccountLog
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

object InduceTimeManager {

    /**
     * 24 * 60. It is the end-of-day sentinel, so a window can end exactly at midnight.
     */
    private const val MINUTES_AT_END_OF_DAY = 1440

    private val midnightTimeStrings: Set<String> = setOf(
        "0:00",
        "00:00",
        "24:00"
    )

    data class TimePeriod(
        val startTimeMinutes: Int,
        val endTimeMinutes: Int
    )

    /**
     * A window is valid when 0 <= start < end <= 1440. A window crossing midnight, such as
     * 22:00-02:00 (1320-120), is rejected, so it has to be given as two windows.
     */
    private fun isValid(period: TimePeriod): Boolean {
        return period.startTimeMinutes < period.endTimeMinutes
                && period.endTimeMinutes <= MINUTES_AT_END_OF_DAY
                && period.startTimeMinutes >= 0
    }

    fun isInAnyTimePeriod(timePeriods: List<TimePeriod?>, now: Long): Boolean {
        val currentMinutesInDay = getCurrentNumberOfMinutesInDay(now)
        AccountLog.d(
            "InduceTimeManager",
            "currentMinutesInDay: $currentMinutesInDay, list: $timePeriods"
        )
        for (period in timePeriods) {
            if (period == null || !isValid(period)) {
                continue
            }
            val startMinutes = period.startTimeMinutes
            val endMinutes = period.endTimeMinutes
            // The start is inclusive and the end exclusive. For 08:00-09:00 (480-540), 8:59 (539)
            // matches but 9:00 (540) does not. The current minute is at most 1439, so an end of
            // 1440 covers the last minute of the day.
            if (startMinutes <= currentMinutesInDay && endMinutes > currentMinutesInDay) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the device's default time zone and drops seconds, so 13:45:59 gives 13*60+45 = 825.
     */
    private fun getCurrentNumberOfMinutesInDay(currentTime: Long): Int {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date(currentTime)
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        return hour * 60 + minute
    }

    fun parseTimePeriod(timePeriodJsonObj: JSONObject): TimePeriod? {
        val startTimeStr = timePeriodJsonObj.optString("start_time")
        val endTimeStr = timePeriodJsonObj.optString("end_time")

        // optString yields an empty string for a missing key, so an absent field is rejected here.
        if (startTimeStr.isEmpty() || endTimeStr.isEmpty()) {
            AccountLog.e("InduceTimeManager", "Invalid time period config: " + timePeriodJsonObj)
            return null
        }

        return try {
            val startTimeMinutes = stringToMinutes(startTimeStr, false)
            // Only the end time treats a midnight string as 1440. A start of "00:00" parses
            // normally to 0.
            val endTimeMinutes = stringToMinutes(endTimeStr, true)
            TimePeriod(startTimeMinutes, endTimeMinutes)
        } catch (e: NumberFormatException) {
            AccountLog.e("InduceTimeManager", "Invalid time period: "+ timePeriodJsonObj+", e")
            null
        }
    }

    private fun stringToMinutes(hhmmString: String, isEndTime: Boolean): Int {
        // 特殊情况：如果是结束时间，且输入的值是0点表达的时间（如"00:00"、"24:00"），则将其看做24:00
        if (isEndTime && midnightTimeStrings.contains(hhmmString)) {
            return MINUTES_AT_END_OF_DAY
        }
        val split: List<String> = hhmmString.split(":")
        // Anything other than exactly one colon fails, such as "7:30:00" or "730". "7:30" gives
        // 60*7+30 = 450.
        if (split.size != 2) {
            throw NumberFormatException("Invalid time config: $hhmmString")
        }
        return 60 * split[0].toInt() + split[1].toInt()
    }

}
