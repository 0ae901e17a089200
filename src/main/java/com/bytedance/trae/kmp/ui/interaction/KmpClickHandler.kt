/*
 * Throttles taps per handler instance using a monotonic clock, so changes to the wall clock have
 * no effect.
 */
package com.bytedance.trae.kmp.ui.interaction

import kotlin.time.TimeSource

/**
 * Guards one clickable against repeated taps: an action runs only when the previous one handled by
 * this handler ran at least [intervalMillis] ago.
 */
class KmpClickHandler(private val intervalMillis: Long = 500L) {
    private var lastHandled: TimeSource.Monotonic.ValueTimeMark? = null

    /** Runs [action] and returns true, or returns false when the tap comes too soon. */
    fun tryHandle(action: () -> Unit): Boolean {
        val last = lastHandled
        // With 500 ms, a tap 499 ms after the last one runs nothing, while a tap at 500 ms runs.
        if (last != null && last.elapsedNow().inWholeMilliseconds < intervalMillis) return false
        lastHandled = TimeSource.Monotonic.markNow()
        action()
        return true
    }
}
