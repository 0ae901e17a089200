/*
 * Builds and emits monitoring events for the badger collector. Trigger successes and failures from
 * reportTriggerStage and reportException both go through sendReport, which samples the event,
 * turns the report mode into a number, and flattens request, config and login state into one
 * parameter map for sendEvent. reportFeatureMetrics samples on its own, reads a list of
 * per-feature metrics through NativeInvoker, and sends them as one batch. loadNativeTime, set by
 * setLoadNativeTime, is attached to every report, and one lazily created Random serves both
 * samplers.
 */
package com.bytedance.badger.monitor

import android.os.SystemClock
import com.bm.badgervi.asTime
import com.bm.badgervi.retryCount
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.metrics.FeatureMetrics
import com.bytedance.badger.network.RetryInfo
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.tlv.NativeInvoker
import com.bytedance.badger.utils.BadgerException
import org.json.JSONObject
import java.util.Random

internal object BadgerMonitor {

    /**
     * Stays 0 until setLoadNativeTime is called, so reports sent before then carry 0 for
     * load_native_time.
     */
    private var loadNativeTime: Long = 0L

    /**
     * Shared by the report sampler and the metrics sampler, and created on first use.
     */
    private val samplerRandom: Random by lazy { Random() }

    /**
     * Records a successful trigger stage, so result is always 1, errCode is 0 and errDesc is
     * empty. The login path and login logid are filled only when the request is a
     * LoginBadgerRequest, and sceneId defaults to 0 for a null request.
     */
    fun reportTriggerStage(
            triggerStage: TriggerStage,
            collectStage: CollectStage,
            request: BadgerRequest?,
            report: BadgerReport?,
            timeout: Int = 0,
            collectDuration: Long = 0,
            uptimeDuration: Long = 0,
            logId: String = "",
            retryInfo: RetryInfo? = null,
            isTimeoutRetry: Boolean = false,
            notFullStartTime: Long = 0,
            compensateType: CompensateReason = CompensateReason.NOT_COMPENSATE,
            size: Int = 0,
            mode: ReportMode? = null,
    ) {
        sendReport(
                path = if (request is LoginBadgerRequest) request.triggerPath else "",
                triggerStage = triggerStage.name,
                collectStage = collectStage.name,
                result = true,
                timeout = timeout,
                collectDuration = collectDuration,
                uptimeDuration = uptimeDuration,
                isFull = report?.isFull ?: false,
                logId = logId,
                loginLogId = if (request is LoginBadgerRequest) request.triggerLogid else "",
                errCode = 0,
                errDesc = "",
                retryTime = if (retryInfo != null) retryInfo.retryCount() else 0,
                sceneId = request?.sceneId ?: 0,
                isTimeoutRetry = isTimeoutRetry,
                notFullDuration =
                    if (isTimeoutRetry) {
                        // The not-full duration is counted only for timeout retries that have a
                        // nonzero start time. For example, a start of 5000 and a current
                        // elapsedRealtime of 7500 give 2500, so the start must come from the same
                        // clock.
                        if (notFullStartTime == 0L || notFullStartTime == 0L) {
                            0L
                        } else {
                            SystemClock.elapsedRealtime() - notFullStartTime
                        }
                    } else {
                        0L
                    },
                compensateType = compensateType,
                size = size,
                mode = mode,
        )
    }

    /**
     * Records a failed trigger stage with result 0 and isFull false. The error fields come from
     * the exception, plus any server code and message the caller passes in.
     */
    fun reportException(
            triggerStage: TriggerStage,
            exception: Throwable,
            serverErrorCode: Int = 0,
            serverErrorMsg: String = "",
            timeout: Int = 0,
            collectDuration: Long = 0,
            uptimeDuration: Long = 0,
            request: BadgerRequest? = null,
            retryInfo: RetryInfo? = null,
            includeNotFullDuration: Boolean = false,
            notFullStartTime: Long = 0,
            compensateType: CompensateReason = CompensateReason.NOT_COMPENSATE,
            mode: ReportMode? = null,
    ) {
        // For a BadgerException, the code, message, collect stage and collect error text come from
        // the exception. Any other Throwable gets code -1000, its toString as the description,
        // stage collect_pre and an empty collect message.
        val errCode = if (exception is BadgerException) exception.errorCode else -1000
        val errDesc = if (exception is BadgerException) exception.errorMessage else exception.toString()
        val collectStage = if (exception is BadgerException) exception.collectStage else CollectStage.collect_pre
        val collectErrMessage = (exception as? BadgerException)?.collectErrorMsg ?: ""

        sendReport(
                path = if (request is LoginBadgerRequest) request.triggerPath else "",
                triggerStage = triggerStage.name,
                collectStage = collectStage.name,
                result = false,
                timeout = timeout,
                collectDuration = collectDuration,
                uptimeDuration = uptimeDuration,
                isFull = false,
                loginLogId = if (request is LoginBadgerRequest) request.triggerLogid else "",
                errCode = errCode,
                serverErrorCode = serverErrorCode,
                serverErrorMsg = serverErrorMsg,
                errDesc = errDesc,
                retryTime = if (retryInfo != null) retryInfo.retryCount() else 0,
                sceneId = request?.sceneId ?: 0,
                collectErrMessage = collectErrMessage,
                notFullDuration =
                    if (includeNotFullDuration) {
                        // Here the not-full duration depends on includeNotFullDuration rather than
                        // on a timeout retry, but it uses the same zero-start rule and the same
                        // clock arithmetic.
                        if (notFullStartTime == 0L || notFullStartTime == 0L) {
                            0L
                        } else {
                            SystemClock.elapsedRealtime() - notFullStartTime
                        }
                    } else {
                        0L
                    },
                compensateType = compensateType,
                mode = mode,
        )
    }

    /**
     * Sends per-feature metrics on a sample of calls. Both a non-positive rate and a sampler miss
     * return before any native call is made.
     */
    fun reportFeatureMetrics() {
        val sampleRate = BadgerConfig.metricsMonitorSampleRate
        // Unlike sendReport, where a non-positive rate sends every event, here it turns metrics
        // off completely.
        if (sampleRate <= 0) {
            BadgerLog.warn("BadgerMonitor", "BadgerReport sample rate is not positive")
            return
        }

        // A hit happens when nextInt returns 0, so a rate of 10 sends about one call in ten and a
        // rate of 1 sends every call.
        val miss = samplerRandom.nextInt(sampleRate) != 0
        if (miss) {
            BadgerLog.debug("BadgerMonitor", "BadgerReport sampler miss")
            return
        }

        BadgerLog.info("BadgerMonitor", "BadgerReport sampler hit")

        // Any failure in the native request or in decoding is logged and turned into an empty
        // list, so the batch below is then sent with no events.
        val metricsArray = try {
            NativeInvoker.request(826051903).getList(0, TlvNodeDecoder)
        } catch (t: Throwable) {
            BadgerLog.error("BadgerMonitor", "Failed to get badger metrics: ${t.message}", t)
            emptyList<FeatureMetrics>()
        }
        // Every metrics entry becomes its own event under the same event name, and each map also
        // carries the current scene and login state.
        val eventBatch = metricsArray.map { metrics ->
            "badger_detector_feature_monitor" to featureToMap(metrics)
        }
        sendEventBatch(eventBatch)
    }

    /**
     * Common emitter for both report paths. Defaults let each caller pass only the fields it
     * knows.
     */
    private fun sendReport(
            path: String,
            triggerStage: String,
            collectStage: String,
            result: Boolean,
            timeout: Int,
            collectDuration: Long,
            uptimeDuration: Long = 0,
            isFull: Boolean,
            logId: String = "",
            loginLogId: String = "",
            errCode: Int = 0,
            serverErrorCode: Int = 0,
            serverErrorMsg: String = "",
            errDesc: String = "",
            retryTime: Int = 0,
            sceneId: Int = 0,
            isTimeoutRetry: Boolean = false,
            collectErrMessage: String = "",
            notFullDuration: Long = 0,
            compensateType: CompensateReason = CompensateReason.NOT_COMPENSATE,
            size: Int = 0,
            mode: ReportMode? = null,
    ) {
        val sampleRate = BadgerConfig.trackMonitorSampleRate
        // A non-positive rate skips sampling, so every report is sent. A positive rate N keeps
        // about one report in N.
        if (sampleRate > 0) {
            val miss = samplerRandom.nextInt(sampleRate) != 0
            if (miss) {
                return
            }
        }

        // Both a null mode and Cached map to 0, so the emitted collect_mode cannot tell them
        // apart.
        val trackMode = when (mode) {
            null -> 0
            is ReportMode.Cached -> 0
            is ReportMode.Timeout -> 1
            is ReportMode.TimeoutWithRetry -> 2
            is ReportMode.Complete -> 3
            is ReportMode.Preload -> 4
            is ReportMode.GetReport -> 5
        }

        // The three duration entries below are added only when extra params are present, otherwise
        // the map has no such keys at all.
        val extraParams = BadgerCore.instance.badgerExtraParams

        // Login state and config version are read when the event is built, not when the trigger
        // happened.
        sendEvent("badger_detector_report", mapOf<String, Any?>(
                "path" to path,
                "trigger_stage" to triggerStage,
                "collect_stage" to collectStage,
                "timeout" to timeout,
                "collect_duration" to collectDuration,
                "uptime_duration" to uptimeDuration,
                "logid" to logId,
                "login_logid" to loginLogId,
                "errCode" to errCode,
                "serverErrorCode" to serverErrorCode,
                "serverErrorMsg" to serverErrorMsg,
                "result" to if (result) 1 else 0,
                "errDesc" to errDesc,
                "is_full_finished" to if (isFull) 1 else 0,
                "is_timeout_retry" to if (isTimeoutRetry) 1 else 0,
                "collect_err_message" to collectErrMessage,
                "scn_id" to sceneId,
                "report_version" to 1,
                "sdkVersion" to "0.2.0-rc.32",
                "is_login" to if (BadgerCore.instance.isLogin) 1 else 0,
                "retry_time" to retryTime,
                "config_version" to BadgerConfig.configVersion,
                "not_full_duration" to notFullDuration,
                "compensate_type" to compensateType.code,
                "size" to size,
                "load_native_time" to loadNativeTime,
                "collect_mode" to trackMode,
                *(if (extraParams != null) {
                    // The entries are spread into mapOf after the fixed keys. A duplicate key here
                    // would overwrite the earlier value.
                    arrayOf<Pair<String, Any?>>(
                            "app_start_duration" to extraParams.appStartTime.asTime(),
                            "account_setup_duration" to extraParams.accountInitTime.asTime(),
                            "last_login_duration" to extraParams.lastLoginTime.asTime()
                    )
                } else {
                    emptyArray<Pair<String, Any?>>()
                })
        ))
    }

    /**
     * Flags are written as 1 or 0 rather than booleans, matching the convention sendReport uses.
     */
    private fun featureToMap(feature: FeatureMetrics): Map<String, Any> {
        return mapOf(
            "last_scn_id" to BadgerCore.instance.lastUpdateScene,
            "is_login" to if (BadgerCore.instance.isLogin) 1 else 0,
            "f_id" to feature.featureId,
            "duration" to feature.totalTimeMs,
            "queue_wait_time_ms" to feature.queueWaitTimeMs,
            "collect_time_ms" to feature.collectTimeMs,
            "has_error" to if (feature.hasError) 1 else 0,
            "is_from_store" to if (feature.isFromStore) 1 else 0,
            "is_from_async" to if (feature.isFromAsync) 1 else 0,
        )
    }

    /**
     * Called from outside, and every later report includes this value.
     */
    fun setLoadNativeTime(time: Long) {
        loadNativeTime = time
    }

    /**
     * Building the JSONObject from the map can throw, for example on a value it cannot wrap. The
     * failure is caught and logged, and the event is dropped without reaching the caller.
     */
    fun sendEvent(eventName: String, eventParams: Map<String, Any?>) {
        try {
            BadgerLog.monitor(eventName, JSONObject(eventParams))
        } catch (t: Throwable) {
            BadgerLog.error("BadgerMonitor", "Failed to parse event params: ${t.message}", t)
        }
    }

    /**
     * Logs the event names first, then hands each event on as a name plus its parameters
     * serialized to a JSON string.
     */
    fun sendEventBatch(eventBatch: List<Pair<String, Map<String, Any?>>>) {
        try {
            BadgerLog.info("BadgerMonitor", "onEventBatch: ${eventBatch.map { it.first }}")
            // One failing map drops the whole batch, because the conversion happens inside a
            // single try.
            BadgerLog.monitorBatch(eventBatch.map { (name, params) -> name to JSONObject(params).toString() })
        } catch (t: Throwable) {
            BadgerLog.error("BadgerMonitor", "Failed to parse event params: ${t.message}", t)
        }
    }
}
