/*
 * Collects a Badger report for a request and hands it to the upload retry path. Both public
 * collectors follow one sequence: a throwing precondition check, a collect_pre event,
 * updateFeatures, getBadgerReport, a collect_finished event, then sendReport. sendReport builds
 * the URL and form payload for NetworkRetryHandler. collectReport is synchronous and throws on a
 * failed report. collectFullReport records failures through BadgerMonitor and, when the feature
 * update times out, uploads again after the scene completes. A per-call ReportContext carries the
 * timing that each monitor event reports.
 */
package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.CollectStage
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.utils.BadgerException

/**
 * 负责报告收集逻辑
 */
object ReportCollector {

    /**
     * 收集badger报告并生成上报
     * @param request 请求参数
     * @param path 上报路径
     * @param timeout 超时时间
     * @param triggerStage 调用来源
     * @param fromUpdate 是否来自特征更新
     * @param compensateType 补偿类型
     * @return 收集到的报告
     */
    fun collectReport(
        request: BadgerRequest,
        path: String,
        timeout: Int,
        triggerStage: TriggerStage,
        fromUpdate: Boolean,
        compensateType: CompensateReason,
        doRequestOfReportSentListener: ((
            success: Boolean,
            logid: String,
            requestBundle: RequestBundle,
            responseBundle: ResponseBundle,
            retryInfo: RetryInfo,
            compensateType: CompensateReason,
        ) -> Unit)? = null,
    ): BadgerReport {
        // The context's start timestamps are taken here, so reported collect durations include the
        // precondition check and the feature update.
        val context = ReportContext(request, path, timeout, triggerStage, compensateType = compensateType)
        
        // 前置条件检查
        checkReadyForReport(context, fromUpdate)
        // Runs only after checkReadyForReport passes, so a failed precondition throws without
        // emitting a collect_pre event.
        recordCollectStart(context)
        BadgerLog.info("BadgerNetworkHandler", "start collect2...")
        
        // 执行采集
        val badgerCore = BadgerCore.instance
        val updateResult = badgerCore.updateFeatures(request, timeout)
        
        // 处理更新结果
        if (BadgerConfig.badgerFirstReportTimeout.millis > 0) {
            // Only statuses 0 and 1 get a metrics flush, and only when the first-report timeout is
            // positive. Any other status, or a timeout of zero, skips the flush, but collection
            // still continues below.
            when (updateResult) {
                0 -> {
                    // 更新完成时立即上报特征指标
                    BadgerMonitor.reportFeatureMetrics()
                }
                // The shared FlushOnSceneCompleteCallback object is registered on each timeout,
                // deferring the flush until the scene finishes.
                1 -> {
                    // 超时情况下在场景完成后上报特征指标
                    badgerCore.addSceneCompletionCallback(request.sceneId,
                        FlushOnSceneCompleteCallback)
                }
            }
        }
        
        // 获取报告
        val fullReport = badgerCore.getBadgerReport(request, fromUpdate)
        
        // A non-zero errorCode throws with code -1102 and the core's last collect error.
        // recordCollectFinished and sendReport are then skipped, and the caller must handle the
        // exception.
        if (fullReport.errorCode != 0) {
            val lastCollectError = badgerCore.lastCollectError
            throw BadgerException(
                "getBadgerReport failed," +
                "errorCode=${fullReport.errorCode}, " +
                "errorMessage=${fullReport.errorMessage}",
                -1102,
                CollectStage.collect_finished,
                lastCollectError,
            )
        }
        
        // 记录采集完成
        recordCollectFinished(context, fullReport)
        
        // 上报结果
        sendReport(fullReport, context, callback = doRequestOfReportSentListener)
        
        BadgerLog.info("BadgerNetworkHandler", "sendFollowUpRequest end")
        // This is the same report object that was passed to sendReport.
        return fullReport
    }

    /**
     * 收集完整报告并上报；特征更新超时时，场景完成后以超时重试的上下文再次上报
     */
    fun collectFullReport(
        request: BadgerRequest,
        path: String,
        timeout: Int,
        triggerStage: TriggerStage,
        uploadOnTimeout: Boolean,
        fromUpdate: Boolean,
        compensateType: CompensateReason,
        callback: ((
            success: Boolean,
            logid: String,
            requestBundle: RequestBundle,
            responseBundle: ResponseBundle,
            retryInfo: RetryInfo,
            compensateType: CompensateReason,
        ) -> Unit)?,
    ) {
        val context = ReportContext(request, path, timeout, triggerStage, compensateType = compensateType)
        // copy is shallow, so timeoutContext shares the start timestamps and the same AtomicLong
        // instance. Stamping it below also sets notFullStartTime for events recorded through
        // context.
        val timeoutContext = context.copy(isTimeoutRetry = true)

        // 前置条件检查
        checkReadyForReport(context, fromUpdate)
        recordCollectStart(context)
        BadgerLog.info("BadgerNetworkHandler", "start collect1...")

        val badgerCore = BadgerCore.instance
        // Unlike collectReport, fromUpdate is also passed to the feature update.
        val updateFeatures = badgerCore.updateFeatures(request, timeout, fromUpdate)
        when (updateFeatures) {
            0 -> {
                collectAndUpload(context, callback)
                BadgerMonitor.reportFeatureMetrics()
            }
            // Status 1 means the update timed out. The lambda uploads again under timeoutContext
            // when the scene completes, and it reads the timeout stamp only when it runs.
            1 -> {
                BadgerLog.info("BadgerNetworkHandler", "collectFullReport - updateFeatures timeout, status: $updateFeatures")
                badgerCore.addSceneCompletionCallback(request.sceneId) {
                    BadgerLog.info("BadgerNetworkHandler", "collectFullReport - scene complete, status: $updateFeatures")
                    collectAndUpload(timeoutContext, callback)
                    BadgerMonitor.reportFeatureMetrics()
                }
                timeoutContext.timeoutElapsedTimeMs.set(SystemClock.elapsedRealtime())
                BadgerLog.info("BadgerNetworkHandler", "collectFullReport - timeout, first upload")
                // When uploadOnTimeout is false, the deferred scene-completion upload is the only
                // one for this request.
                if (uploadOnTimeout) {
                    collectAndUpload(context, callback)
                }
            }
            else -> {
                // Any status other than 0 or 1 uploads nothing and is recorded through the monitor
                // rather than thrown.
                BadgerLog.info("BadgerNetworkHandler", "collectFullReport - updateFeatures failed, status: $updateFeatures")
                recordCollectError(context, BadgerException("badger update failed: $updateFeatures"), null)
            }
        }
    }

    /**
     * 获取报告并上报，失败时记录采集错误
     */
    private fun collectAndUpload(
        context: ReportContext,
        callback: ((
            success: Boolean,
            logid: String,
            requestBundle: RequestBundle,
            responseBundle: ResponseBundle,
            retryInfo: RetryInfo,
            compensateType: CompensateReason,
        ) -> Unit)?,
    ) {
        // An exception from getBadgerReport is kept here, so the method records it instead of
        // throwing.
        var error: Exception? = null
        val report: BadgerReport? = try {
            BadgerCore.instance.getBadgerReport(context.request)
        } catch (e: Exception) {
            error = e
            null
        }
        // collect_finished is recorded even when report is null, so every attempt produces a
        // finished event.
        recordCollectFinished(context, report)

        // Only a non-null report with errorCode 0 is uploaded. A sendReport failure is recorded
        // together with that report, and the method returns.
        if (report != null && report.errorCode == 0) {
            try {
                sendReport(report, context, callback = callback)
            } catch (e: Exception) {
                BadgerLog.error("BadgerNetworkHandler", "Failed to upload report: ${e.message}")
                recordCollectError(context, e, report)
                return
            }
            BadgerLog.info(
                "BadgerNetworkHandler",
                if (context.isTimeoutRetry) "collectFullReport - timeout upload end" else "collectFullReport - full report upload end",
            )
            return
        }

        // A caught exception takes precedence. Otherwise a -1102 exception is built for the
        // non-zero errorCode, carrying the core's last collect error.
        val lastCollectError = if (report != null) BadgerCore.instance.lastCollectError else ""
        recordCollectError(
            context,
            error ?: BadgerException(
                "getBadgerReport: fullReport empty or errorCode != 0, errorCode: ${report?.errorCode}, errorMessage=${report?.errorMessage}",
                -1102,
                CollectStage.collect_finished,
                lastCollectError,
            ),
            report,
        )
    }

    /**
     * 记录采集开始
     */
    private fun recordCollectStart(context: ReportContext) {
        BadgerMonitor.reportTriggerStage(
            triggerStage = context.triggerStage,
            collectStage = CollectStage.collect_pre,
            request = context.request,
            report = null,
            timeout = context.timeout,
            compensateType = context.compensateType
        )
    }
    
    /**
     * 记录采集完成
     */
    private fun recordCollectFinished(context: ReportContext, fullReport: BadgerReport?) {
        // notFullStartTime stays 0 unless the timeout branch of collectFullReport stamped the
        // shared AtomicLong.
        BadgerMonitor.reportTriggerStage(
            triggerStage = context.triggerStage,
            collectStage = CollectStage.collect_finished,
            request = context.request,
            report = fullReport,
            timeout = context.timeout,
            collectDuration = context.getElapsedSinceStart(),
            uptimeDuration = context.getUptimeSinceStart(),
            isTimeoutRetry = context.isTimeoutRetry,
            notFullStartTime = context.timeoutElapsedTimeMs.get(),
            compensateType = context.compensateType
        )
    }
    
    /**
     * 检查报告准备就绪，并验证设备ID有效
     */
    private fun checkReadyForReport(context: ReportContext, fromUpdate: Boolean) {
        BadgerCore.instance.checkReadyForReportAndThrow(fromUpdate)
        
        // isBlank rejects both empty and whitespace-only ids, with code -1101 at the collect_pre
        // stage.
        if (context.request.deviceId.isBlank()) {
            throw BadgerException(
                "deviceId is blank",
                -1101,
                CollectStage.collect_pre,
            )
        }
    }
    
    /**
     * 发送报告
     */
    fun sendReport(
        report: BadgerReport,
        context: ReportContext,
        enableRetry: Boolean = BadgerConfig.enableReportUploadRetry,
        callback: ((
            success: Boolean,
            logid: String,
            requestBundle: RequestBundle,
            responseBundle: ResponseBundle,
            retryInfo: RetryInfo,
            compensateType: CompensateReason,
        ) -> Unit)? = null,
    ) {
        BadgerLog.info("BadgerNetworkHandler", "sendFollowUpRequest doRequest start")
        val request = context.request
        val path = context.path
        // Reading the header tag is optional: an exception is swallowed, and the request goes out
        // without the tag.
        val headers = ArrayList<Pair<String, String>>()
        try {
            val requestHeaderTag = BadgerCore.instance.requestHeaderTag
            if (requestHeaderTag != null) {
                headers.add(requestHeaderTag.first to requestHeaderTag.second)
            }
        } catch (e: Exception) {
        }
        val host = BadgerCore.instance.netRequestInterface.host
        val url = "https://" + (if (host.isEmpty()) "api.service.example" else host) + path
        // A null payload is sent as an empty field, while the timestamp and scene id are sent as
        // decimal strings.
        val payload = mapOf(
            "badger_payload_data" to (report.payload ?: ""),
            "badger_signal" to request.timestamp.toString(),
            "badger_scene" to request.sceneId.toString(),
        )
        val bundle = RequestBundle(url, headers, payload)
        // With retry disabled, both retry counts are 0. The default for enableRetry is read from
        // config on every call.
        NetworkRetryHandler.retryOnFailure(
            bundle,
            if (enableRetry) BadgerConfig.reportUploadImmediatelyRetryCount else 0,
            if (enableRetry) BadgerConfig.reportUploadRetryCount else 0,
            BadgerRetryReportCallback(report, context, callback),
            context.compensateType,
        )
    }
    
    /**
     * 记录采集错误
     */
    fun recordCollectError(context: ReportContext, e: Throwable?, fullReport: BadgerReport?) {
        // With no exception given, one is built from the report's errorCode, or -1 when there is
        // no report.
        val error = e ?: BadgerException(
            "getBadgerReport failed, fullReport empty",
            fullReport?.errorCode ?: -1,
            CollectStage.collect_finished,
        )
        
        // Events from a timeout retry include the not-full duration, measured from the shared
        // timeout stamp.
        BadgerMonitor.reportException(
            triggerStage = context.triggerStage,
            exception = error,
            timeout = context.timeout,
            collectDuration = context.getElapsedSinceStart(),
            uptimeDuration = context.getUptimeSinceStart(),
            request = context.request,
            includeNotFullDuration = context.isTimeoutRetry,
            notFullStartTime = context.timeoutElapsedTimeMs.get(),
            compensateType = context.compensateType
        )
    }
}
