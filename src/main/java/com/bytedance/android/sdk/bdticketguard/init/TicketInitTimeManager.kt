/*
 * Records when each SDK start-up stage first happens and turns those timestamps into elapsed-time
 * metrics. All stage times live in one TimePoints snapshot, held in a volatile field; each first
 * record swaps in a modified copy. A slot is written only while its value is not positive, so the
 * first real timestamp is kept. getAllTimeMetrics subtracts pairs of points through
 * TimePoint.rangeTo, which gives -1 when either end is unset, and adds per-task durations and task
 * states.
 */
package com.bytedance.android.sdk.bdticketguard.init

import com.bytedance.android.sdk.bdticketguard.TGLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.max

private const val TAG = "TicketInitTimeManager"

/**
 * TicketInitTimeManager 类的功能：
 * 1. 记录和管理SDK初始化过程中的各个关键时间点
 */
object TicketInitTimeManager {
    /**
     * A data class copy() is shallow, so every snapshot shares the same taskDurations map, and
     * durations survive the timestamp updates.
     */
    data class TimePoints(
        val providedAppStartTime: TimePoint = TimePoint.ZERO,
        val providerOnCreateTime: TimePoint = TimePoint.ZERO,
        val tokenManagerInitTime: TimePoint = TimePoint.ZERO,
        val initFinishTime: TimePoint = TimePoint.ZERO,
        val preInitTime: TimePoint = TimePoint.ZERO,
        val ticketSdkInitTime: TimePoint = TimePoint.ZERO,
        val taskDurations: MutableMap<String, Long> = ConcurrentHashMap()
    )

    @Volatile
    private var timePoints = TimePoints()

    /**
     * A positive caller-provided start time wins over the provider onCreate time, and the label
     * says which one was used.
     */
    private fun getAppStartTimeAndSource(): Pair<TimePoint, String> {
        return if (timePoints.providedAppStartTime.isValid()) {
            timePoints.providedAppStartTime to "provided"
        } else {
            timePoints.providerOnCreateTime to "provider"
        }
    }

    fun getAppStartTime(): Long = getAppStartTimeAndSource().first.value

    @JvmStatic
    fun setProvidedAppStartTime(time: Long) {
        // A time of zero or less is stored but still counts as unset. For example, calling with 0
        // and then with 1000 leaves 1000.
        if (!timePoints.providedAppStartTime.isValid()) {
            timePoints = timePoints.copy(providedAppStartTime = TimePoint.from(time))
        }
    }

    @JvmStatic
    fun recordTaskDuration(task: String, duration: Long, result: String) {
        // Values below -1 are raised to -1, so -5 is stored as -1. A repeated task name overwrites
        // the earlier duration.
        timePoints.taskDurations[task] = max(duration, -1L)
    }

    @JvmStatic
    fun recordProviderOnCreateTime() {
        if (!timePoints.providerOnCreateTime.isValid()) {
            timePoints = timePoints.copy(providerOnCreateTime = TimePoint.now())
        }
    }

    @JvmStatic
    fun recordTokenManagerInitTime() {
        if (!timePoints.tokenManagerInitTime.isValid()) {
            timePoints = timePoints.copy(tokenManagerInitTime = TimePoint.now())
        }
    }

    @JvmStatic
    fun recordInitFinishTime() {
        if (!timePoints.initFinishTime.isValid()) {
            timePoints = timePoints.copy(initFinishTime = TimePoint.now())
            // The guard means this summary is logged at most once.
            TGLog.i(TAG, "recordInitFinishTime: $timePoints}\n${getAllTimeMetrics()}")
        }
    }

    @JvmStatic
    fun recordPreInitTime() {
        if (!timePoints.preInitTime.isValid()) {
            timePoints = timePoints.copy(preInitTime = TimePoint.now())
        }
    }

    @JvmStatic
    fun recordTicketSdkInitTime() {
        if (!timePoints.ticketSdkInitTime.isValid()) {
            timePoints = timePoints.copy(ticketSdkInitTime = TimePoint.now())
        }
    }

    @JvmStatic
    fun getInitStatus(): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        // Each key gets the suffix "_init_state", so task "a" becomes "a_init_state".
        for ((task, state) in TicketInitTaskManager.getTaskStates()) {
            result["${task}_init_state"] = state.toString()
        }
        return result
    }

    @JvmStatic
    fun getAllTimeMetrics(): Map<String, Any> {
        val (appStartTime, appStartTimeSource) = getAppStartTimeAndSource()
        // With tokenManagerInitTime 1000 and initFinishTime 1250, sdk_init_time is 250. Any metric
        // whose ticketSdkInitTime is still unset reports -1.
        return mutableMapOf(
            "sdk_init_time" to timePoints.tokenManagerInitTime.rangeTo(timePoints.initFinishTime),
            "app_start_init_time" to appStartTime.rangeTo(timePoints.initFinishTime),
            "ticket_init_time" to timePoints.ticketSdkInitTime.rangeTo(timePoints.initFinishTime),
            "app_create_time_source" to appStartTimeSource,
            "app_create_to_ticket_init_time" to appStartTime.rangeTo(timePoints.ticketSdkInitTime),
            "app_create_to_token_init_time" to appStartTime.rangeTo(timePoints.tokenManagerInitTime),
            "app_create_to_token_preinit_time" to appStartTime.rangeTo(timePoints.preInitTime),
            "token_init_to_ticket_sdk_init_time" to timePoints.tokenManagerInitTime.rangeTo(timePoints.ticketSdkInitTime)
        ).also { result ->
            timePoints.taskDurations.forEach { (task, duration) ->
                result["${task}_init_duration"] = duration
            }
            TicketInitTaskManager.getTaskStates().forEach { (task, state) ->
                result["${task}_init_state"] = state.toString()
            }
        }
    }
}
