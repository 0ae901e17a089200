package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportStage

/**
 * Context class that holds the necessary data for a custom report.
 *
 * @param sceneId The scene ID.
 * @param badgerRequest The [BadgerRequest] object.
 * @param callback The callback to be invoked when the report is finished.
 * @param reportStage The current [ReportStage] of the report.
 */
data class CustomReportContext(
    val sceneId: Int,
    val badgerRequest: BadgerRequest,
    val callback: ReportCallback,
    val reportStage: ReportStage = ReportStage.FINAL,
    val isTimeoutRetry: Boolean = false,
    val timeoutElapsedTimeMs: Long = 0L,
    val startTime: Long = SystemClock.elapsedRealtime(),
    val startUptime: Long = SystemClock.uptimeMillis(),
    val ignoreCheckForeground : Boolean = false
) {
    /**
     * elapsedRealtime keeps counting while the device sleeps, so this spans all time since the
     * context was created.
     */
    val elapsedTimeMs: Long get() = SystemClock.elapsedRealtime() - startTime
    /**
     * uptimeMillis pauses during deep sleep. The gap between this and elapsedTimeMs shows how long
     * the device slept.
     */
    val uptimeElapsedMs: Long get() = SystemClock.uptimeMillis() - startUptime

    /**
     * Returns a copy with the given stage and timeout data, keeping the start times.
     * [ignoreCheckForeground] falls back to its default.
     */
    fun withReportStage(
        reportStage: ReportStage = this.reportStage,
        isTimeoutRetry: Boolean = this.isTimeoutRetry,
        timeoutElapsedTimeMs: Long = this.timeoutElapsedTimeMs
    ): CustomReportContext = CustomReportContext(
        sceneId, badgerRequest, callback, reportStage, isTimeoutRetry, timeoutElapsedTimeMs, startTime, startUptime
    )
}
