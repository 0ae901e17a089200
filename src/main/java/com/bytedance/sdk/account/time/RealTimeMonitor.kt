/*
 * Reports time-related monitoring events through AccountMonitor.onEvent, each public method
 * pairing one event name with a minimum interval and a lazily built JSON parameter object. Every
 * path goes through report, which throttles per event name using the monotonic clock and a shared
 * concurrent map of last report times. The anomaly event also expands a flags bit field into
 * separate 0/1 fields and appends the active RealTimeManagerConfig fields. jsonObjectOf builds the
 * parameter objects and falls back to an empty object if any put fails.
 */
package com.bytedance.sdk.account.time

import android.os.SystemClock
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitor
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * RealTimeManager 时间监控上报。
 *
 * 通过 [AccountMonitor.onEvent] 将时间异常、请求超时、设备变更等事件上报，
 * 同一事件按最小间隔限频。
 */
object RealTimeMonitor {

    /** 监控事件名 */
    private const val EVENT_TIME_ANOMALY = "passport_time_anomaly"
    /**
     * Each event name gets its own slot in lastReportIntervalMap, so throttling one event never
     * delays another.
     */
    private const val EVENT_REQUEST_TOO_LONG = "passport_time_request_takes_too_long"
    private const val EVENT_DEVICE_PROB_CHANGED = "passport_time_device_probably_changed"
    private const val EVENT_THIRD_PARTY_INVALID = "passport_time_third_party_time_invalid"

    /**
     * 每个事件名上次上报的时间（elapsedRealtime），用于按最小间隔限频
     */
    private val lastReportIntervalMap = ConcurrentHashMap<String, Long>()

    /** JSONObject 构造封装，出错时返回空对象 */
    internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>) =
        try {
            // Pairs are put in order, so a repeated key keeps its last value.
            JSONObject().apply {
                for (p in pairs) {
                    put(p.first, p.second)
                }
            }
        } catch (e: JSONException) {
            // If any put throws, the partly filled object is discarded and an empty one is
            // reported instead.
            JSONObject()
        }

    /**
     * 获取时间结果异常。
     *
     * 上报结果时间、时间来源、标志位及当前配置。
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun monitorGetTimeAnomaly(
        instanceName: String,
        timeResult: Long,
        timeSource: Int,
        serverTimeMillis: Long,
        currentSystemTimeMillis: Long,
        flags: Int,
        config: RealTimeManagerConfig
    ) {
        // Throttled to one report per 10 × 60 × 1000 = 600,000 ms.
        report(EVENT_TIME_ANOMALY, minIntervalMs = 10L * 60 * 1000) {
            jsonObjectOf(
                *buildList<Pair<String, Any?>> {
                    add("instance_name" to instanceName)
                    add("result_time" to timeResult)
                    add("time_source" to timeSource)
                    // Absolute gap, e.g. result 1,000 against system 4,000 gives 3,000 regardless
                    // of sign.
                    add("time_diff" to abs(timeResult - currentSystemTimeMillis))
                    add("current_system_time" to currentSystemTimeMillis)
                    add("server_time" to serverTimeMillis)
                    add("flags" to flags)
                    // 以下各项取 flags 中的单个标志位
                    add("has_third_party_time" to toEventInt((flags and 0x2) != 0))
                    add("is_system_rebooted" to toEventInt((flags and 0x4) != 0))
                    add("is_system_time_reliable" to toEventInt((flags and 0x8) != 0))
                    add("is_process_still_running" to toEventInt((flags and 0x10) != 0))
                    add("is_time_probably_changed" to toEventInt((flags and 0x20) != 0))
                    add("is_device_probably_changed" to toEventInt((flags and 0x40) != 0))
                    // Config fields are appended after the event fields using the same keys as the
                    // server JSON.
                    addAll(config.toMonitorParams().toList())
                }.toTypedArray()
            )
        }
    }

    /**
     * 第三方时间异常。
     */
    fun monitorThirdPartyTimeInvalid(instanceName: String) {
        // Same 600,000 ms window as the anomaly event.
        report(EVENT_THIRD_PARTY_INVALID, minIntervalMs = 10L * 60 * 1000) {
            jsonObjectOf("instance_name" to instanceName)
        }
    }

    /**
     * 设备可能发生变化。
     */
    fun monitorDeviceProbablyChanged(instanceName: String) {
        // Throttled more tightly than the other events: 60 × 60 × 1000 = 3,600,000 ms, one report
        // per hour.
        report(EVENT_DEVICE_PROB_CHANGED, minIntervalMs = 60L * 60 * 1000) {
            jsonObjectOf("instance_name" to instanceName)
        }
    }

    /**
     * 授时请求耗时过长。
     */
    fun monitorRequestTakesTooLong(
        requestDuration: Long,
        source: String
    ) {
        // The duration is passed through as given, together with the caller's source label.
        report(EVENT_REQUEST_TOO_LONG, minIntervalMs = 10L * 60 * 1000) {
            jsonObjectOf("request_duration" to requestDuration, "source" to source)
        }
    }

    /**
     * 统一上报入口。
     *
     * @param eventName 事件名
     * @param minIntervalMs 同事件名最小上报间隔（毫秒），0 表示不限频
     * @param buildParams 事件参数构建器
     */
    private fun report(
        eventName: String,
        minIntervalMs: Long,
        buildParams: () -> JSONObject = { JSONObject() }
    ) {
        // 使用单调时钟避免系统时间变化对限流的影响
        val now = SystemClock.elapsedRealtime()
        // No entry means this event was never reported in this process, so it always passes the
        // check.
        val lastTime = lastReportIntervalMap[eventName]
        // 距上次记录时间未超过最小间隔时跳过
        if (minIntervalMs > 0L && lastTime != null && now > lastTime && now - lastTime < minIntervalMs) return
        // 上报前记录本次时间
        if (minIntervalMs > 0L) lastReportIntervalMap[eventName] = now
        // The timestamp is already stored, so a failed send still uses up the interval. E.g. with
        // 600,000 ms and last = 1,000,000, now = 1,300,000 is skipped while now = 1,700,000 is
        // reported and stored.
        try {
            // buildParams is handed over unevaluated, so the JSON is built only if onEvent calls
            // the lambda.
            AccountMonitor.onEvent(eventName, buildParams)
        } catch (e: JSONException) {
            // Only JSONException is caught and logged; any other exception propagates to the
            // caller.
            AccountLog.e("RealTimeMonitor", "Error assembling report params", e)
        }
    }

    /** Boolean 转监控数值：true=1, false=0 */
    private fun toEventInt(value: Boolean): Int = if (value) 1 else 0
}
