/*
 * Lists the two schedule choices: weekly and monthly.
 */
package com.bytedance.trae.kmp.home.automation.ui

private enum class AutomationScheduleSelector { Weekly, Monthly }
