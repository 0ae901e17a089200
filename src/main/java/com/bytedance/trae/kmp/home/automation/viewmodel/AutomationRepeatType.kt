/*
 * Enumerates automation repeat kinds, with Unavailable as an extra value.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class AutomationRepeatType {
    Daily,
    Weekly,
    Monthly,
    Interval,
    Custom,
    Unavailable,
}
