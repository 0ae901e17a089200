/*
 * Measures the time between successive mark calls and renders it as one line. Each phase's cost
 * runs from the previous mark, or from construction for the first one.
 */
package com.bytedance.android.sdk.bdticketguard.key

import android.os.SystemClock

/**
 * Simple profiler, print time cost of each phase
 */
internal class PhaseProfiler {
    private val phases = ArrayList<Pair<String, Long>>()
    private var lastTime = SystemClock.elapsedRealtimeNanos()

    fun mark(phaseName: String) {
        val now = SystemClock.elapsedRealtimeNanos()
        phases.add(phaseName to (now - lastTime))
        lastTime = now
    }

    /** Formatted cost to ms, 3 decimals**/
    private fun formatTimeNs(timeNs: Long): String {
        // Nanoseconds are divided by 1e6, so 1,500,000 ns prints as 1.500ms.
        val ms = timeNs.toFloat() / 1e6
        return String.format("%.3fms", ms)
    }

    fun dump(): String {
        return phases.joinToString(", ") { "${it.first}:${formatTimeNs(it.second)}" }
    }
}
