/*
 * Per-collection state shared by the ReportCollector steps: the request, path, timeout and trigger
 * stage, plus start stamps on two clocks that the getters turn into elapsed milliseconds.
 */
package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.CompensateReason
import java.util.concurrent.atomic.AtomicLong

/**
 * timeoutElapsedTimeMs defaults to 0, meaning no timeout happened.
 */
data class ReportContext(
    val request: BadgerRequest,
    val path: String,
    val timeout: Int,
    val triggerStage: TriggerStage,
    val isTimeoutRetry: Boolean = false,
    val startTime: Long = SystemClock.elapsedRealtime(),
    val startUptime: Long = SystemClock.uptimeMillis(),
    val timeoutElapsedTimeMs: AtomicLong = AtomicLong(0L),
    // 补偿类型，默认为非补偿
    val compensateType: CompensateReason = CompensateReason.NOT_COMPENSATE
) {
    /**
     * Measured since construction: created at elapsed 5000 and read at 7500, this gives 2500.
     */
    fun getElapsedSinceStart(): Long = SystemClock.elapsedRealtime() - startTime
    fun getUptimeSinceStart(): Long = SystemClock.uptimeMillis() - startUptime
}
