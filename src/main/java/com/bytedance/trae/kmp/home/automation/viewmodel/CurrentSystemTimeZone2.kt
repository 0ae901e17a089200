/*
 * Same as its siblings: each call asks for the current system default zone.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import kotlinx.datetime.TimeZone

private class CurrentSystemTimeZone2 : () -> TimeZone {
        override fun invoke(): TimeZone {
            return TimeZone.currentSystemDefault()
        }
    }
