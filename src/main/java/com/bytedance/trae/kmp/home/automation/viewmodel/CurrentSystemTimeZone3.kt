/*
 * Gives the system default time zone, fetched again whenever the function is invoked.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import kotlinx.datetime.TimeZone

private class CurrentSystemTimeZone3 : () -> TimeZone {
        override fun invoke(): TimeZone {
            return TimeZone.currentSystemDefault()
        }
    }
