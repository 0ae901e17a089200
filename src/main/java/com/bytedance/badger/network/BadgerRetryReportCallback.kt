/*
 * Handles the result of a report upload that may be retried. It logs the attempt, parses the
 * server response body, and records either a finished-report event or an exception through
 * BadgerMonitor. Timing and trigger data come from the ReportContext captured when the upload
 * started, so the recorded durations run from that start to this callback. An upload counts as
 * successful only when the transport reports success and the body carries error code 0. After the
 * monitoring call, the optional extraCallback receives the same six arguments unchanged.
 */
package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.CollectStage
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.utils.BadgerException
import org.json.JSONException
import org.json.JSONObject

class BadgerRetryReportCallback(
    val report: BadgerReport,
    val reportContext: ReportContext,
    val extraCallback: ((
        success: Boolean,
        logid: String,
        requestBundle: RequestBundle,
        responseBundle: ResponseBundle,
        retryInfo: RetryInfo,
        compensateType: CompensateReason
    ) -> Unit)? = null
) : ((Boolean, String, RequestBundle, ResponseBundle, RetryInfo, CompensateReason) -> Unit) {

    /**
     * Turns the body into an error code and a message. Code -1 marks an empty or unparsable body,
     * so such a response fails even when the transport reports success.
     */
    private fun parseResponse(responseBundle: ResponseBundle): Pair<Int, String> {
        if (responseBundle.body.isEmpty()) {
            return (-1 to "Empty response body")
        }
        try {
            val json = JSONObject(responseBundle.body)
            val data = json.optJSONObject("data")
            // A missing "data" object or a missing "error_code" yields 0, so a valid body such as
            // {} counts as success with an empty message.
            val errorCode = data?.optInt("error_code") ?: 0
            val description = data?.optString("description") ?: ""

            BadgerLog.debug(TAG, "response code=$errorCode, message=$description")
            return (errorCode to description)
        } catch (e: JSONException) {
            BadgerLog.error(TAG, "parse response body failed", e)
            return (-1 to "Invalid response")
        }
    }

    override fun invoke(
        success: Boolean,
        logid: String,
        requestBundle: RequestBundle,
        responseBundle: ResponseBundle,
        retryInfo: RetryInfo,
        compensateType: CompensateReason
    ) {
        BadgerLog.info(
            TAG,
            "report retry success: $success, logid: $logid, requestBundle: $requestBundle, responseBundle: $responseBundle," +
                    " retryInfo: $retryInfo, compensateType ${compensateType}"
        )
        // Both durations are measured from the context's start values. elapsedRealtime counts deep
        // sleep and uptimeMillis does not; for example, a start of 10000 and a current value of
        // 12500 give a collectDuration of 2500 ms.
        val startUptime = reportContext.startUptime
        val startTime = reportContext.startTime
        val stage = reportContext.triggerStage
        val request = reportContext.request
        val isTimeoutRetry = reportContext.isTimeoutRetry
        val (code, msg) = parseResponse(responseBundle)
        // Both conditions must hold: success=true with body {"data":{"error_code":5}} takes the
        // exception branch with serverErrorCode 5.
        if (success && code == 0) {
            BadgerMonitor.reportTriggerStage(
                triggerStage = stage,
                collectStage = CollectStage.report_finished,
                request = request,
                report = report,
                collectDuration = SystemClock.elapsedRealtime() - startTime,
                uptimeDuration = SystemClock.uptimeMillis() - startUptime,
                logId = logid,
                retryInfo = retryInfo,
                isTimeoutRetry = isTimeoutRetry,
                notFullStartTime = reportContext.timeoutElapsedTimeMs.get(),
                compensateType = compensateType
            )
        } else {
            BadgerMonitor.reportException(
                triggerStage = stage,
                exception = if (retryInfo.shouldRetry()) {
                    BadgerException(
                        "network failure,retry limit",
                        -1201,
                        CollectStage.report_finished
                    )
                } else {
                    BadgerException("network failure", -1202, CollectStage.report_finished)
                },
                serverErrorCode = code,
                serverErrorMsg = msg,
                collectDuration = SystemClock.elapsedRealtime() - startTime,
                uptimeDuration = SystemClock.uptimeMillis() - startUptime,
                request = request,
                retryInfo = retryInfo,
                includeNotFullDuration = isTimeoutRetry,
                notFullStartTime = reportContext.timeoutElapsedTimeMs.get(),
                compensateType = compensateType
            )
        }
        // This runs after monitoring, whether the upload succeeded or failed.
        extraCallback?.invoke(success, logid, requestBundle, responseBundle, retryInfo, compensateType)
    }

    companion object {
        private const val TAG = "BadgerNetwork"
    }

}
