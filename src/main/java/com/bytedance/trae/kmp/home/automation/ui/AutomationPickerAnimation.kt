/*
 * Holds pixel heights for the interval and time pickers and an idle flag.
 */
package com.bytedance.trae.kmp.home.automation.ui

internal data class AutomationPickerAnimation(
    val intervalHeightPx: Int,
    val timeHeightPx: Int,
    val idle: Boolean,
)
