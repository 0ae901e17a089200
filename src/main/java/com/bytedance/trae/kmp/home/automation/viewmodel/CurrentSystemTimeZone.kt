/*
 * Looks up the system default time zone on every invoke instead of storing one.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import kotlinx.datetime.TimeZone

private class CurrentSystemTimeZone : () -> TimeZone {
        override fun invoke(): TimeZone {
            return TimeZone.currentSystemDefault()
        }
    }
