package com.bytedance.trae.kmp.home.automation.data

/**
 * Only "work" and "code" map here (case-insensitive); tasks with other modes are dropped.
 */
enum class AutomationTaskMode {
    Work,
    Code
}
