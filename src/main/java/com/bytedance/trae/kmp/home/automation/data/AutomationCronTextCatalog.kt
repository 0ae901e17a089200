/*
 * Bundles text for schedule descriptions: functions that turn counts, days and time strings into
 * phrases, plus weekday labels and fixed custom and unavailable text.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationCronTextCatalog(
    val daily: (String) -> String,
    val weekly: (List<String>, String) -> String,
    val monthly: (Int, String) -> String,
    val everyMinutes: (Long) -> String,
    val everyHours: (Long) -> String,
    val everyDays: (Long, String) -> String,
    val weekdays: List<String>,
    val custom: String,
    val unavailable: String,
)
