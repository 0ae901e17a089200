/*
 * Units in which an automation's repeat interval is measured.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class AutomationIntervalUnit {
    Minutes,
    Hours,
    Days
}
