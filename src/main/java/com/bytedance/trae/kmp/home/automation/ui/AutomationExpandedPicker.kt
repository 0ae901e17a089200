/*
 * Names which picker is expanded: none, interval or time.
 */
package com.bytedance.trae.kmp.home.automation.ui

internal enum class AutomationExpandedPicker { None, Interval, Time }
