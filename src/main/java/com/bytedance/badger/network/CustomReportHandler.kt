/*
 * Drives a custom report for one scene. report() checks initialization and the enable switch,
 * builds a request whose challenge key is an unsigned MurmurHash3 of the device id, records a
 * collect_pre monitor stage, then picks a task class by ReportMode and queues it on the collection
 * pool. The internal functions collectAndUpload, handleUpdateResult and registerCompletionCallback
 * are the later steps: they fetch the report from BadgerCore, record collect_finished, and hand
 * the send to the upload pool. Results and failures shown here reach the caller through the
 * context's ReportCallback, and failures also go to BadgerMonitor through logAndReportFailure.
 */
package com.bytedance.badger.network

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.BadgerRequestImpl
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.data.ReportResult
import com.bytedance.badger.data.ReportStage
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.CollectStage
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.utils.BadgerException
import com.bytedance.badger.utils.MurmurHash3

/**
 * Badger 上报处理器
 * 负责处理自定义上报逻辑
 * 使用独立线程池进行采集和上报
 */
object CustomReportHandler {

    private const val TAG = "BadgerCustomReportHandler"

    /**
     * Marked volatile so that a value written on one thread is seen by reads on any other thread.
     */
    @Volatile
    internal var lastReportTime: Long = 0L

    /**
     * 采集线程池
     */
    val collectionExecutor = NamedThreadPool("collection", 1, 6)

    /**
     * 上报线程池
     */
    private val uploadExecutor = NamedThreadPool("upload", 2, 8)

    /**
     * 采集并上报
     */
    @Throws(BadgerException::class)
    internal fun collectAndUpload(context: CustomReportContext) {
        // The ignoreCheckForeground flag passes the caller's choice through to BadgerCore. A
        // non-zero errorCode means collection failed, and the method stops before anything is
        // uploaded.
        val report = BadgerCore.instance.getBadgerReport(context.badgerRequest, context.ignoreCheckForeground)
        if (report.errorCode != 0) {
            // Thrown as -1102, tagged collect_finished, with BadgerCore's last collect error
            // attached. This method does not catch it, so it propagates to whatever runs
            // collectAndUpload.
            throw BadgerException(
                "getBadgerReport failed,errorCode=${report.errorCode}, errorMessage=${report.errorMessage}",
                errorCode = -1102,
                collectStage = CollectStage.collect_finished,
                collectErrorMsg = BadgerCore.instance.lastCollectError
            )
        }

        // Records that collection finished before the upload is queued, using the timing fields
        // carried in the context.
        BadgerMonitor.reportTriggerStage(
            triggerStage = TriggerStage.custom,
            collectStage = CollectStage.collect_finished,
            request = context.badgerRequest,
            report = report,
            collectDuration = context.elapsedTimeMs,
            uptimeDuration = context.uptimeElapsedMs,
            isTimeoutRetry = context.isTimeoutRetry,
            notFullStartTime = context.timeoutElapsedTimeMs
        )

        // The send is wrapped in a lambda so that it runs on the upload pool instead of the
        // current thread. It posts to /passport/dtrait/sinr/ with a 30000 ms timeout.
        val runnable = {
            BadgerLog.info(TAG, "uploadReport - scene: ${context.sceneId}, stage: ${context.reportStage}")
            ReportCollector.sendReport(
                report = report,
                context = ReportContext(
                    request = context.badgerRequest,
                    path = "/passport/dtrait/sinr/",
                    timeout = 30000,
                    triggerStage = TriggerStage.custom
                ),
                true
            ) { success, logId, requestBundle, responseBundle, retryInfo, compensate ->
                if (success) {
                    // Success carries the server log id, whether the report was full, and the
                    // context's report stage, so the caller can tell partial results from final
                    // ones.
                    val result = ReportResult.Success(
                        logId = logId,
                        sceneId = context.sceneId,
                        isFull = report.isFull,
                        reportStage = context.reportStage
                    )
                    // The callback runs before the report_finished monitor record, so if the
                    // callback throws, that record is skipped.
                    context.callback.onResult(result)

                    BadgerMonitor.reportTriggerStage(
                        triggerStage = TriggerStage.custom,
                        collectStage = CollectStage.report_finished,
                        request = context.badgerRequest,
                        report = report,
                        collectDuration = context.elapsedTimeMs,
                        uptimeDuration = context.uptimeElapsedMs,
                        isTimeoutRetry = context.isTimeoutRetry,
                        notFullStartTime = context.timeoutElapsedTimeMs
                    )
                } else {
                    if (retryInfo.shouldRetry()) {
                        onUploadFinalFailure(context)
                    }
                }
            }
        }
        try {
            // UploadTask pairs the lambda with the context. If execute throws, the caller receives
            // a Failure instead of no result.
            this.uploadExecutor.execute(UploadTask(runnable, context))
        } catch (th: Throwable) {
            logAndReportFailure(context, th, "uploadThread - scheduling failed")
        }
    }

    /**
     * Turns a failed send into a -1201 BadgerException tagged report_finished and sends it through
     * the shared failure path. Because it is a BadgerException, the caller's Failure has canRetry
     * set to true.
     */
    private fun onUploadFinalFailure(context: CustomReportContext) {
        val errorMsg = "uploadReport failed"
        val e = BadgerException(
            errorMessage = errorMsg,
            errorCode = -1201,
            collectStage = CollectStage.report_finished
        )
        logAndReportFailure(context, e, "uploadReport - last attempt failed")
    }

    /**
     * 注册完成回调
     * @param context 上报上下文
     */
    internal fun registerCompletionCallback(
        context: CustomReportContext,
        reportStage: ReportStage?,
        compensate: Boolean
    ) {
        // A null stage defaults to FINAL. The task is registered with BadgerCore under the scene
        // id, together with the compensate flag.
        BadgerCore.instance.addSceneCompletionCallback(context.sceneId, SceneCompletionTask(compensate, context, reportStage ?: ReportStage.FINAL)
        )
    }

    /**
     * 执行 Badger 上报
     */
    fun report(
        sceneId: Int,
        reportMode: ReportMode,
        callback: ReportCallback,
        ignoreCheckForeground: Boolean
    ) {
        // 1. 检查 Badger 是否已初始化
        if (!BadgerCore.instance.isInitialized) {
            // Reported synchronously on the caller's thread, with canRetry false and no monitor
            // record.
            callback.onResult(
                ReportResult.Failure(
                    BadgerException(
                        errorMessage = "Badger is not initialized",
                        errorCode = -1001
                    ),
                    canRetry = false
                )
            )
            return
        }

        // 2. 检查 Badger 开关
        if (!BadgerConfig.enableBadger) {
            // Returns -1002 when the config switch is off; this is also not retryable.
            callback.onResult(
                ReportResult.Failure(
                    BadgerException(
                        errorMessage = "Badger is disabled",
                        errorCode = -1002
                    ),
                    canRetry = false
                )
            )
            return
        }

        // Anything thrown while building the request or recording the pre-collection stage lands
        // in the catch below.
        try {
            // 3. 获取 BadgerRequest
            val badgerRequest = createRequest(sceneId)
                ?: throw BadgerException("Failed to generate badger request for scene $sceneId")

            // The queued tasks below all receive this one object. Its reportStage and timing
            // fields are read later by collectAndUpload and logAndReportFailure.
            val context = CustomReportContext(
                sceneId = sceneId,
                badgerRequest = badgerRequest,
                callback = callback,
                ignoreCheckForeground = ignoreCheckForeground
            )

            // Among the monitor calls shown, only this collect_pre record passes the mode; it has
            // zero durations and no report yet.
            BadgerMonitor.reportTriggerStage(
                triggerStage = TriggerStage.custom,
                collectStage = CollectStage.collect_pre,
                request = badgerRequest,
                report = null,
                collectDuration = 0L,
                uptimeDuration = 0L,
                isTimeoutRetry = false,
                notFullStartTime = 0L,
                mode = reportMode
            )

            // 4. 根据不同上报模式处理
            when (reportMode) {
                is ReportMode.Cached -> {
                    BadgerLog.info(TAG, "handleCached - scene: ${context.sceneId}")
                    // The branches differ only in which task they queue. The work runs on the
                    // collection pool, and report() does not wait for it.
                    runOnCollectionThread(context, CleanupReportTask(context))
                }
                is ReportMode.Preload -> {
                    BadgerLog.info(TAG, "handlePreload - scene: ${context.sceneId}")
                    runOnCollectionThread(context, UpdateFeaturesRetryTask(context))
                }
                is ReportMode.Timeout -> {
                    // Timeout and TimeoutWithRetry carry a timeoutMs that is passed to their task;
                    // the other modes need no extra parameter.
                    val timeoutMs = reportMode.timeoutMs
                    BadgerLog.info(TAG, "handleTimeout - timeoutMs: $timeoutMs, scene: ${context.sceneId}")
                    runOnCollectionThread(context, UpdateFeaturesWithTimeoutTask(context, timeoutMs))
                }
                is ReportMode.TimeoutWithRetry -> {
                    val timeoutMs = reportMode.timeoutMs
                    BadgerLog.info(TAG, "handleTimeoutWithRetry - timeoutMs: $timeoutMs, scene: ${context.sceneId}")
                    runOnCollectionThread(context, UpdateAndRetryTask(context, timeoutMs))
                }
                is ReportMode.Complete -> {
                    BadgerLog.info(TAG, "handleCompleteReport - scene: ${context.sceneId}")
                    runOnCollectionThread(context, UpdateFeaturesTask(context))
                }
                is ReportMode.GetReport -> {
                    BadgerLog.info(TAG, "handleGetReportAndReport - scene: ${context.sceneId}")
                    runOnCollectionThread(context, FinishReportTask(context))
                }
            }
        } catch (th: Throwable) {
            val e = th
            BadgerLog.error(TAG, "doBadgerReport - failed for scene $sceneId: ${e.message}", e)
            // canRetry is true only for a BadgerException, such as the null-request case above;
            // any other Throwable gives false.
            callback.onResult(
                ReportResult.Failure(
                    e,
                    canRetry = e is BadgerException
                )
            )
        }
    }

    /**
     * 处理 Badger UpdateFeatures 的返回结果
     * @param statusCode 返回的状态码
     *   0 = 完成
     *   1 = 超时
     *   其他 = 错误
     */
    internal fun handleUpdateResult(
        context: CustomReportContext,
        statusCode: Int,
        onReadyCallback: () -> Unit = {},
        onFinishCallback: () -> Unit = {},
        onError: () -> Unit = {}
    ) {
        // Maps the update status to one of three callbacks. Status 0 records feature metrics and
        // then calls onFinishCallback. Status 1 calls onReadyCallback. Any other code calls
        // onError and then throws, so callers see the exception after onError has already run.
        when (statusCode) {
            0 -> {
                BadgerLog.info(TAG, "handleUpdateResult - completed for scene: ${context.sceneId}")

                BadgerMonitor.reportFeatureMetrics()
                onFinishCallback()
            }

            1 -> {
                BadgerLog.info(TAG, "handleUpdateResult - timeout for scene: ${context.sceneId}")

                onReadyCallback()
            }

            else -> {
                BadgerLog.error(TAG, "handleUpdateResult - error: $statusCode for scene: ${context.sceneId}")
                onError()
                // For example, status 2 runs onError and then raises "Badger update failed for
                // scene N with code: 2".
                throw BadgerException("Badger update failed for scene ${context.sceneId} with code: $statusCode")
            }
        }
    }

    /**
     * 创建 BadgerRequest
     */
    private fun createRequest(sceneId: Int): BadgerRequest? {
        val deviceId = BadgerCore.instance.deviceId

        val challengeKey = try {
            // The hash of the UTF-8 device id is read as an unsigned 32-bit value, so a hash of -1
            // becomes "4294967295" instead of a negative string.
            val hash = MurmurHash3.hash(deviceId.toByteArray(Charsets.UTF_8))
            hash.toUInt().toString()
        } catch (th: Throwable) {
            BadgerLog.error(TAG, "getBadgerRequest - failed to generate challenge key for scene $sceneId: ${th.message}",
                th
            )
            // A null return makes report() throw "Failed to generate badger request", which
            // reaches the callback as a retryable failure.
            return null
        }

        return BadgerRequestImpl(
            challengeKey = challengeKey,
            sceneId = sceneId,
            deviceId = deviceId
        )
    }

    /**
     * Shared failure path. It logs the error, gives the callback a Failure carrying the context's
     * reportStage (retryable only for a BadgerException), then reports the exception to the
     * monitor with the context timings. includeNotFullDuration follows isTimeoutRetry.
     */
    fun logAndReportFailure(context: CustomReportContext, e: Throwable, logPrefix: String) {
        BadgerLog.error(TAG, "$logPrefix - ${e.message}", e)
        context.callback.onResult(
            ReportResult.Failure(
                e,
                canRetry = e is BadgerException,
                reportStage = context.reportStage
            )
        )

        BadgerMonitor.reportException(
            triggerStage = TriggerStage.custom,
            exception = e,
            collectDuration = context.elapsedTimeMs,
            uptimeDuration = context.uptimeElapsedMs,
            request = context.badgerRequest,
            includeNotFullDuration = context.isTimeoutRetry,
            notFullStartTime = context.timeoutElapsedTimeMs
        )
    }

    /**
     * 在采集线程池中执行操作
     */
    private fun runOnCollectionThread(context: CustomReportContext, executable: () -> Unit) {
        try {
            // If execute throws, the error goes to the callback as a Failure instead of
            // propagating out of report().
            collectionExecutor.execute(CollectionTask(executable, context))
        } catch (th: Throwable) {
            logAndReportFailure(context, th, "collectionThread - scheduling failed")
        }
    }

}
