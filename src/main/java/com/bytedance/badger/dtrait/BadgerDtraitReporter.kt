/*
 * Builds per-type trait reports by calling an IDtrait runtime fetched from ServiceManager, keeps
 * successful results in memory caches, can post a report payload to a bind endpoint, and sends a
 * monitoring event at each stage. The public entry points check the caches first. On a miss they
 * take a lock and call the "do" methods, which call updateFeatures, composeDtrait and
 * getBadgerReport on the runtime. Every report first runs the shared factor-scene update, so there
 * are two cache layers: one update outcome for all types, and one report outcome per type, each
 * guarded by its own lock and aged on the elapsed-realtime clock. The report, bind and update
 * entry points wrap their core work in runCatching and turn failures into a failed DtraitOutcome.
 * The last result of each type is kept and replayed to callbacks registered later.
 */
package com.bytedance.badger.dtrait

import android.os.SystemClock
import android.util.Log
import com.bytedance.badger.Badger
import com.bytedance.badger.IDtrait
import com.bytedance.badger.data.BadgerRequestImpl
import com.bytedance.badger.dtrait.api.BadgerDtraitCallback
import com.bytedance.badger.dtrait.api.BadgerDtraitParams
import com.bytedance.badger.dtrait.api.BadgerDtraitResult
import com.bytedance.badger.dtrait.api.BadgerDtraitType
import com.bytedance.badger.dtrait.api.BadgerStage
import com.bytedance.badger.dtrait.api.DtraitNetworkInterface
import com.bytedance.badger.dtrait.api.DtraitRequest
import com.bytedance.badger.network.getFirst
import com.bytedance.news.common.service.manager.ServiceManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object BadgerDtraitReporter {
    private const val EVENT_BADGER_DTRAIT = "badger_dtrait"

    private const val TAG = "dtrait#"
    /**
     * One hour, 60 * 60 * 1000 = 3,600,000 ms, used when the runtime gives no positive expiry of
     * its own.
     */
    private const val DEFAULT_DTRAIT_CACHE_EXPIRE_TIME_MS = 60 * 60 * 1000L
    /**
     * Joined with DTRAIT_BIND_PATH, an https scheme and a random req_id query parameter when the
     * bind URL is built in notifyBindDtrait.
     */
    private const val DTRAIT_BIND_HOST = "log.example"
    private const val DTRAIT_BIND_PATH = "/service/2/dtrait/"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_ENCRYPTED_DTRAIT = "encrypted_dtrait"
    private const val HEADER_LOGID = "X-Tt-Logid"
    private const val KEY_REQ_ID = "req_id"
    /**
     * Prepended to a successful report payload by payloadPrefix, one prefix per BadgerDtraitType.
     */
    private const val DTRAIT_HIGH_PAYLOAD_PREFIX = "ba0_"
    private const val DTRAIT_LOW_PAYLOAD_PREFIX = "bb0_"
    /**
     * Replaces the update status on every cache hit, so monitoring can tell cached outcomes from
     * fresh runtime calls.
     */
    private const val DTRAIT_UPDATE_STATUS_CACHE = "CACHE"
    private const val DTRAIT_UPDATE_STATUS_FAILED = "FAILED"
    /**
     * HIGH and LOW map to these scene ids through toSceneId, and the value is sent as scene_id in
     * every event for that type.
     */
    const val DTRAIT_HIGH_SCENE = 31
    const val DTRAIT_LOW_SCENE = 32
    /**
     * Scene used by the shared factor update and compose step and by the update-only monitoring
     * events.
     */
    const val DTRAIT_FACTOR_SCENE = 30
    /**
     * Read without a lock on the fast path in getValidUpdateDtraitCache and written under
     * updateDtraitLock. Volatile makes a write made under the lock visible to those unlocked
     * readers. One outcome is shared by both types.
     */
    @Volatile
    private var updateDtraitCache: DtraitOutcome? = null
    /**
     * At most one callback per type; registering again for the same type replaces the previous
     * one.
     */
    private val callbacks = ConcurrentHashMap<BadgerDtraitType, BadgerDtraitCallback>()
    /**
     * Last published result per type, replayed by setDtraitCallback so a late registration still
     * receives a result. Entries are only overwritten, never removed.
     */
    private val stickyResults = ConcurrentHashMap<BadgerDtraitType, BadgerDtraitResult>()
    /**
     * Holds only outcomes for which isFullSuccess was true. Stale entries are dropped with
     * remove(key, value), which removes nothing if another thread has already stored a newer
     * outcome for the key.
     */
    private val reportDtraitCache = ConcurrentHashMap<BadgerDtraitType, DtraitOutcome>()
    /**
     * A single lock for both types, so building a HIGH report blocks a concurrent LOW build until
     * it finishes.
     */
    private val reportDtraitLock = Any()
    /**
     * Serializes the factor update and compose step and the clearing of an expired update cache.
     */
    private val updateDtraitLock = Any()

    /**
     * If a result for this type was already published, the new callback gets it right away,
     * synchronously on the caller's thread.
     */
    fun setDtraitCallback(type: BadgerDtraitType, callback: BadgerDtraitCallback) {
        callbacks[type] = callback
        stickyResults[type]?.let { callback.onResult(it) }
    }

    /**
     * Blocks the caller while the runtime collects. startTime comes from the caller, so in the
     * async path costMs also counts the time the task waited in the executor. Steps: a pre event,
     * the cached or computed outcome, a finish event, then publishing.
     */
    fun getDtraitReport(tag: String, timeoutMs: Int, type: BadgerDtraitType, startTime: Long): BadgerDtraitResult {
        val sceneId = type.toSceneId()
        reportDtraitPre(DtraitAction.GetReport, type, timeoutMs, sceneId, tag = tag)
        // Any exception from the cache or runtime path becomes a failed outcome with the unknown
        // reason. The caller therefore always gets a result, never a throw from this step.
        val outcome = runCatching { getDtraitReportInternal(timeoutMs, type) }
            .getOrElse { error ->
                DtraitOutcome(
                    result = BadgerDtraitResult(
                        success = false,
                        timeoutMs = timeoutMs,
                        costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                        errorMessage = error.toString(),
                        signal = ""
                    ),
                    failureReason = DtraitFailureReason.unknown(error),
                    updateStatus = "FAILED"
                )
            }
        // The finish event carries the outcome's update status, report error code and payload
        // flag, so a cache hit is reported with status CACHE.
        reportDtraitFinished(
            action = DtraitAction.GetReport,
            type = type,
            stage = BadgerStage.DtraitFinish,
            timeoutMs = timeoutMs,
            sceneId = sceneId,
            result = outcome.result,
            startElapsedTime = startTime,
            failureReason = outcome.failureReason,
            updateStatus = outcome.updateStatus,
            reportErrorCode = outcome.reportErrorCode,
            payloadEmpty = outcome.payloadEmpty,
            tag = tag
        )
        // Publishing happens after monitoring. The callback registered for this type receives the
        // same result in addition to the return value.
        publishDtraitResult(type, outcome.result)
        return outcome.result
    }

    /**
     * The runtime is looked up here only to reach its executor. When it is absent, the callback is
     * called at once on the caller's thread and nothing is monitored.
     */
    fun getDtraitReportAsync(tag: String, timeoutMs: Int, type: BadgerDtraitType, callback: BadgerDtraitCallback) {
        val startTime = SystemClock.elapsedRealtime()
        val runtime = runtime()
        if (runtime == null) {
            callback.onResult(runtimeMissingResult(timeoutMs, startTime))
            return
        }
        // This only guards the submission itself. Failures inside the task are already turned into
        // results by getDtraitReport.
        val submitResult = runCatching {
            runtime.executeDtraitTask {
                callback.onResult(getDtraitReport(tag, timeoutMs, type, startTime))
            }
        }
        // If submission throws, the callback still receives a failed result, built here on the
        // calling thread, with the exception text as the message.
        submitResult.exceptionOrNull()?.let { error ->
            callback.onResult(
                BadgerDtraitResult(
                    success = false,
                    timeoutMs = timeoutMs,
                    costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                    errorMessage = error.toString(),
                    signal = ""
                )
            )
        }
    }

    /**
     * Sends exactly one finish event per call: DtraitFinish when no usable report exists,
     * ReportFinish when a bind was attempted. On a bind success the report result is returned
     * unchanged. Otherwise a failed copy is returned that keeps counts, timings and device id but
     * has no payload and an empty signal.
     */
    fun notifyBindDtrait(
        type: BadgerDtraitType,
        params: BadgerDtraitParams,
        network: DtraitNetworkInterface
    ): BadgerDtraitResult {
        val startTime = SystemClock.elapsedRealtime()
        val sceneId = type.toSceneId()
        reportDtraitPre(DtraitAction.Bind, type, params.bindTimeout, sceneId)
        // This uses bindTimeout for the whole report path, the same fallback as getDtraitReport,
        // including the report cache.
        val outcome = runCatching { getDtraitReportInternal(params.bindTimeout, type) }
            .getOrElse { error ->
                DtraitOutcome(
                    result = BadgerDtraitResult(
                        success = false,
                        timeoutMs = params.bindTimeout,
                        costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                        errorMessage = error.toString(),
                        signal = ""
                    ),
                    failureReason = DtraitFailureReason.unknown(error),
                    updateStatus = DTRAIT_UPDATE_STATUS_FAILED
                )
            }
        val result = outcome.result

        // The report result is published before the bind. Callbacks therefore see a successful
        // report even when the later bind fails, and the failed bind result is never published.
        publishDtraitResult(type, result)
        val payload = result.payload
        // Example: a failed report, or a success with a null or empty payload, sends its finish
        // event with the report's own failure reason and returns without any network call.
        if (!result.success || payload.isNullOrEmpty()) {
            reportDtraitFinished(
                action = DtraitAction.Bind,
                type = type,
                stage = BadgerStage.DtraitFinish,
                timeoutMs = params.bindTimeout,
                sceneId = sceneId,
                result = result,
                startElapsedTime = startTime,
                failureReason = outcome.failureReason,
                updateStatus = outcome.updateStatus,
                reportErrorCode = outcome.reportErrorCode,
                payloadEmpty = outcome.payloadEmpty
            )
            return result
        }
        return runCatching {
            // The signal comes from the report result. In doGetDtraitReportInternal it is set to
            // the request timestamp as a string. How the map is serialized is left to the network
            // implementation.
            val requestBody = mapOf(
                KEY_DEVICE_ID to result.deviceId,
                KEY_ENCRYPTED_DTRAIT to payload,
                "aid" to params.appId,
                "device_platform" to params.devicePlatform,
                "device_type" to params.deviceType,
                "version_code" to params.versionCode,
                "signal" to result.signal
            )
            // A fresh random UUID is sent as req_id on each call, so two binds of the same payload
            // still use distinct URLs.
            val url = "https://$DTRAIT_BIND_HOST$DTRAIT_BIND_PATH?$KEY_REQ_ID=${UUID.randomUUID()}"
            val response = network.doPost(
                DtraitRequest(
                    url = url,
                    headers = arrayListOf("Content-Type" to "application/json; charset=utf-8"),
                    body = requestBody
                )
            )
            val responseBody = response.body
            // A body that is not a JSON object gives a null message, so the comparison below
            // fails.
            val message = parseBindResponse(responseBody)?.optString("message")
            // Both conditions are required. Example: status 200 with {"message":"fail"}, status
            // 200 with a non-JSON body, or status 500 with {"message":"success"} all count as a
            // bind failure.
            val bindSuccess = response.status == 200 && "success" == message
            if (bindSuccess) {
                Badger.log(Log.INFO, TAG, "notifyBindDtrait success, type=$type, status=${response.status}", null)
                reportDtraitFinished(
                    action = DtraitAction.Bind,
                    type = type,
                    stage = BadgerStage.ReportFinish,
                    timeoutMs = params.bindTimeout,
                    sceneId = sceneId,
                    result = result,
                    startElapsedTime = startTime,
                    failureReason = DtraitFailureReason.Success,
                    updateStatus = outcome.updateStatus,
                    reportErrorCode = outcome.reportErrorCode,
                    payloadEmpty = outcome.payloadEmpty,
                    serverErrorCode = 0,
                    serverErrorMsg = ""
                )
                result
            } else {
                // Embeds the HTTP status and the raw response body so the failure reason records
                // what the server answered.
                val errorMessage = "bind dtrait failed: ${response.status}, $responseBody"
                // Copies counts, timings and device id from the report but drops payload, scene id
                // and isFull, and empties the signal.
                val failedResult = BadgerDtraitResult(
                    success = false,
                    factorCount = result.factorCount,
                    totalFeatureCount = result.totalFeatureCount,
                    collectedFeatureCount = result.collectedFeatureCount,
                    timeoutMs = result.timeoutMs,
                    costMs = result.costMs,
                    errorMessage = errorMessage,
                    signal = "",
                    deviceId = result.deviceId
                )
                val failureReason = DtraitFailureReason.bindFailed(failedResult.errorMessage)
                // The server fields record the HTTP status and raw body. The log id is the first
                // value of that response header, empty when absent.
                reportDtraitFinished(
                    action = DtraitAction.Bind,
                    type = type,
                    stage = BadgerStage.ReportFinish,
                    timeoutMs = params.bindTimeout,
                    sceneId = sceneId,
                    result = failedResult,
                    startElapsedTime = startTime,
                    failureReason = failureReason,
                    updateStatus = outcome.updateStatus,
                    reportErrorCode = outcome.reportErrorCode,
                    payloadEmpty = outcome.payloadEmpty,
                    serverErrorCode = response.status,
                    serverErrorMsg = responseBody,
                    logId = response.headers.getFirst(HEADER_LOGID, true).orEmpty()
                )
                failedResult
            }
        }.getOrElse { error ->
            Badger.log(Log.ERROR, TAG, "notifyBindDtrait failed", error)
            val failedResult = BadgerDtraitResult(
                success = false,
                factorCount = result.factorCount,
                totalFeatureCount = result.totalFeatureCount,
                collectedFeatureCount = result.collectedFeatureCount,
                timeoutMs = result.timeoutMs,
                costMs = result.costMs,
                errorMessage = error.toString(),
                signal = "",
                deviceId = result.deviceId
            )
            // Only the failure reason is replaced. Update status, report error code and payload
            // flag still come from the report outcome.
            val failedOutcome = outcome.copy(
                failureReason = DtraitFailureReason.bindFailed(error.toString())
            )
            reportDtraitFinished(
                action = DtraitAction.Bind,
                type = type,
                stage = BadgerStage.ReportFinish,
                timeoutMs = params.bindTimeout,
                sceneId = sceneId,
                result = failedResult,
                startElapsedTime = startTime,
                failureReason = failedOutcome.failureReason,
                updateStatus = failedOutcome.updateStatus,
                reportErrorCode = failedOutcome.reportErrorCode,
                payloadEmpty = failedOutcome.payloadEmpty,
                serverErrorCode = -1,
                serverErrorMsg = error.toString()
            )
            failedResult
        }
    }

    /**
     * Order matters. With no runtime, a cached outcome for the type is served regardless of
     * device. A blank device id fails before any cache lookup. Otherwise the lock-free cache check
     * runs, then a recheck and computation under reportDtraitLock. Only outcomes passing
     * isFullSuccess are stored.
     */
    private fun getDtraitReportInternal(timeoutMs: Int, type: BadgerDtraitType): DtraitOutcome {
        // 获取服务实现
        val runtime = runtime() ?: run {
            // A null device id makes getValidReportDtraitCache skip its device comparison, so any
            // unexpired entry for the type is accepted.
            return getValidReportDtraitCache(type, null)
                ?: runtimeMissingOutcome(timeoutMs, "IDtrait runtime is null")
        }
        val deviceId = runtime.deviceId
        if (deviceId.isBlank()) {
            return deviceIdEmptyOutcome(timeoutMs, type.toSceneId())
        }

        // 缓存优先且不加锁（缓存快路径）
        getValidReportDtraitCache(type, deviceId)?.let { return it }

        // This recheck inside the lock returns an entry that another thread stored while this one
        // waited, instead of calling the runtime a second time.
        return synchronized(reportDtraitLock) {
            getValidReportDtraitCache(type, deviceId)
                ?:
                doGetDtraitReportInternal(timeoutMs, type, runtime, deviceId)
                    .also { outcome ->
                        if (isFullSuccess(outcome.result)) {
                            // 缓存成功结果
                            reportDtraitCache[type] = outcome
                            Badger.log(Log.INFO, TAG, "dt cache success result, type=$type", null)
                        }
                    }
        }
    }

    /**
     * Example: a null runtime, or an expiry of 0 or less, gives 3,600,000 ms, while 120000 gives
     * 120000. It is read on every isExpired call, so a changed runtime value also applies to
     * entries already cached.
     */
    private fun getDtraitCacheExpireTime(): Long {
        return (runtime()?.dtraitCacheExpireTime ?: 0L)
            .takeIf { it > 0L }
            ?: DEFAULT_DTRAIT_CACHE_EXPIRE_TIME_MS
    }

    /**
     * 获取 dtrait 报告的内部逻辑。
     * 先更新并组合特征，再更新当前场景的特征并获取报告。
     */
    private fun doGetDtraitReportInternal(timeoutMs: Int, type: BadgerDtraitType, runtime: IDtrait, deviceId: String): DtraitOutcome {
        // This start time is used only for the device-empty cost. The other outcomes take their
        // timings from the update step's stats.
        val startTime = SystemClock.elapsedRealtime()
        val sceneId = type.toSceneId()
        // A blank id returns the device-empty outcome before any runtime call, so this method
        // holds its precondition even when called directly.
        if (deviceId.isBlank()) {
            return deviceIdEmptyOutcome(timeoutMs, sceneId, startTime)
        }

        // 构建特征收集请求
        val request = buildRequest(runtime, sceneId, deviceId)

        // 更新特征数据并组合
        val updateOutcome = updateDtraitInternal(timeoutMs)
        val updateResult = updateOutcome.result

        // 检查更新特征流程是否报错
        val updateStats = stats(updateResult)
        // A failed update is returned unchanged. Its reason, update status and fields are those of
        // the factor scene, not of this report's scene.
        if (!updateResult.success) {
            return updateOutcome
        }
        // updateStats was captured before this assignment, so the outcomes built below still carry
        // the update step's own timeoutMs.
        updateResult.timeoutMs = timeoutMs

        // 更新当前场景的特征
        val updateStatus = runtime.updateFeatures(request, timeoutMs, true)
        // Status 0 means completed and 1 means timed out but usable, which only logs a warning.
        // Any other value fails. Example: status 2 gives "update dt failed: 2" with update status
        // FAILED.
        if (updateStatus != 0 && updateStatus != 1) {
            val errorMessage = "update dt failed: $updateStatus"
            return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    sceneId = request.sceneId,
                    factorCount = updateStats.factorCount,
                    totalFeatureCount = updateStats.totalFeatureCount,
                    collectedFeatureCount = updateStats.collectedFeatureCount,
                    timeoutMs = updateStats.timeoutMs,
                    costMs = updateStats.costMs,
                    errorMessage = errorMessage,
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = DtraitFailureReason.updateFailed(errorMessage),
                updateStatus = updateStatus.toMonitorStatus()
            )
        } else if (updateStatus == 1) {
            Badger.log(Log.WARN, TAG, "update dt timeout, continue, scene=$sceneId timeoutMs=$timeoutMs", null)
        }

        // A null report becomes a failure with reportErrorCode -1 and payloadEmpty 1, keeping the
        // update's counts and timings.
        val report = runtime.getBadgerReport(request, true)
            ?: return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    factorCount = updateStats.factorCount,
                    totalFeatureCount = updateStats.totalFeatureCount,
                    collectedFeatureCount = updateStats.collectedFeatureCount,
                    timeoutMs = updateStats.timeoutMs,
                    costMs = updateStats.costMs,
                    errorMessage = "dtrait report is null",
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = DtraitFailureReason.reportNull("dtrait report is null"),
                updateStatus = updateOutcome.updateStatus,
                reportErrorCode = -1,
                payloadEmpty = 1
            )

        if (report.errorCode != 0) {
            // The runtime's last collect error is preferred. Null or empty falls back to the error
            // code text, e.g. "get dtrait report failed: 7".
            val errorMessage = runtime.lastCollectError.orEmpty().ifEmpty {
                "get dtrait report failed: ${report.errorCode}"
            }
            return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    factorCount = updateStats.factorCount,
                    totalFeatureCount = updateStats.totalFeatureCount,
                    collectedFeatureCount = updateStats.collectedFeatureCount,
                    timeoutMs = updateStats.timeoutMs,
                    costMs = updateStats.costMs,
                    errorMessage = errorMessage,
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = if (errorMessage.contains("dtrait risk cache empty", ignoreCase = true)) {
                    DtraitFailureReason.cacheEmpty(errorMessage)
                } else {
                    DtraitFailureReason.reportError(errorMessage)
                },
                updateStatus = updateOutcome.updateStatus,
                reportErrorCode = report.errorCode,
                payloadEmpty = if (report.payload.isNullOrEmpty()) 1 else 0
            )
        }

        val payload = report.payload
        // A zero error code with a null or empty payload still counts as a failure.
        if (payload.isNullOrEmpty()) {
            return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    factorCount = updateStats.factorCount,
                    totalFeatureCount = updateStats.totalFeatureCount,
                    collectedFeatureCount = updateStats.collectedFeatureCount,
                    timeoutMs = updateStats.timeoutMs,
                    costMs = updateStats.costMs,
                    errorMessage = "dtrait report payload is empty",
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = DtraitFailureReason.payloadEmpty("dtrait report payload is empty"),
                updateStatus = updateOutcome.updateStatus,
                reportErrorCode = report.errorCode,
                payloadEmpty = 1
            )
        }

        // On success the payload gets the type prefix, scene id and isFull come from the report,
        // and counts and timings come from the factor update step.
        return DtraitOutcome(
            result = BadgerDtraitResult(
                success = true,
                payload = payloadPrefix(type) + report.payload,
                sceneId = sceneId,
                isFull = report.isFull,
                factorCount = updateStats.factorCount,
                totalFeatureCount = updateStats.totalFeatureCount,
                collectedFeatureCount = updateStats.collectedFeatureCount,
                timeoutMs = updateStats.timeoutMs,
                costMs = updateStats.costMs,
                signal = request.timestamp.toString(),
                deviceId = request.deviceId
            ),
            failureReason = DtraitFailureReason.Success,
            updateStatus = updateOutcome.updateStatus,
            reportErrorCode = report.errorCode,
            payloadEmpty = 0
        )
    }

    /**
     * Both events use a null type, which is sent as "unknown", and the factor scene id. The result
     * goes only to the caller and is never published to the type callbacks.
     */
    fun updateDtrait(timeoutMs: Int): BadgerDtraitResult {
        val startTime = SystemClock.elapsedRealtime()
        reportDtraitPre(DtraitAction.Update, null, timeoutMs, DTRAIT_FACTOR_SCENE)
        val outcome = runCatching { updateDtraitInternal(timeoutMs) }
            .getOrElse { error ->
                DtraitOutcome(
                    result = BadgerDtraitResult(
                        success = false,
                        timeoutMs = timeoutMs,
                        costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                        errorMessage = error.toString(),
                        signal = ""
                    ),
                    failureReason = DtraitFailureReason.unknown(error),
                    updateStatus = DTRAIT_UPDATE_STATUS_FAILED
                )
            }
        reportDtraitFinished(
            action = DtraitAction.Update,
            type = null,
            stage = BadgerStage.DtraitFinish,
            timeoutMs = timeoutMs,
            sceneId = DTRAIT_FACTOR_SCENE,
            result = outcome.result,
            startElapsedTime = startTime,
            failureReason = outcome.failureReason,
            updateStatus = outcome.updateStatus
        )
        return outcome.result
    }

    /**
     * 更新并组合 dtrait 特征数据。
     * 包含全量特征的缓存机制。
     */
    private fun updateDtraitInternal(timeoutMs: Int): DtraitOutcome {
        // 如果已经有缓存，则不加锁快速返回
        getValidUpdateDtraitCache()?.let { return it }

        // This is the same double-checked pattern as the report cache. The return inside
        // synchronized releases the lock as it leaves.
        synchronized(updateDtraitLock) {
            // getValidUpdateDtraitCache may lock updateDtraitLock again to clear an expired entry.
            // JVM monitors are reentrant, so this thread does not block on itself.
            getValidUpdateDtraitCache()?.let {
                Badger.log(Log.INFO, TAG, "update dt hit memory cache after lock", null)
                return it
            }

            return doUpdateDtraitInternal(timeoutMs)
                .also { outcome ->
                    if (isDtraitFull(outcome.result)) {
                        updateDtraitCache = outcome
                        Badger.log(Log.INFO, TAG, "update dt cache success result", null)
                    }
                }
        }
    }

    /**
     * Mirrors getDtraitReportAsync, but this startTime is used only for the immediate failures.
     * updateDtrait measures its own cost from the time the task runs.
     */
    fun updateDtraitAsync(timeoutMs: Int, callback: BadgerDtraitCallback) {
        val startTime = SystemClock.elapsedRealtime()
        val runtime = runtime()
        if (runtime == null) {
            callback.onResult(runtimeMissingResult(timeoutMs, startTime))
            return
        }
        val submitResult = runCatching {
            runtime.executeDtraitTask { callback.onResult(updateDtrait(timeoutMs)) }
        }
        submitResult.exceptionOrNull()?.let { error ->
            callback.onResult(
                BadgerDtraitResult(
                    success = false,
                    timeoutMs = timeoutMs,
                    costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                    errorMessage = error.toString(),
                    signal = ""
                )
            )
        }
    }

    /**
     * The runtime is looked up again here rather than passed in. Steps: build a factor-scene
     * request from the runtime's current device id, update features, then compose. No blank device
     * id check is made on this path.
     */
    private fun doUpdateDtraitInternal(timeoutMs: Int): DtraitOutcome {
        val startTime = SystemClock.elapsedRealtime()
        val runtime = runtime() ?: return runtimeMissingOutcome(timeoutMs, "IDtrait runtime is null", startTime)

        // The deviceId default is runtime.deviceId, evaluated at the moment of this call.
        val request = buildRequest(runtime, DTRAIT_FACTOR_SCENE)

        // 更新特征因子
        val status = runtime.updateFeatures(request, timeoutMs, true)
        // The same status rule as the report path: only 0 and 1 continue.
        if (status != 0 && status != 1) { // 失败
            return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    timeoutMs = timeoutMs,
                    costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                    errorMessage = "update dtrait factors failed: $status",
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = DtraitFailureReason.updateFailed("update dtrait factors failed: $status"),
                updateStatus = DTRAIT_UPDATE_STATUS_FAILED
            )
        }

        // Compose returns its own result code, message, counts and timeout. costMs covers the
        // update and the compose together.
        val composeResult = runtime.composeDtrait(DTRAIT_FACTOR_SCENE, timeoutMs)
        val composeCode = composeResult.ret
        val factorCount = composeResult.factorCount
        val totalFeatureCount = composeResult.totalFeatureCount
        val collectedFeatureCount = composeResult.collectedFeatureCount
        val composeTimeoutMs = composeResult.timeoutMs
        val costMs = (SystemClock.elapsedRealtime() - startTime).toInt()
        // The update status still comes from the update step. A timed-out update followed by a
        // failed compose is therefore reported with status TIMEOUT.
        if (composeCode != 0) {
            val errorMessage = "compose dtrait failed: ${composeResult.message}"
            return DtraitOutcome(
                result = BadgerDtraitResult(
                    success = false,
                    factorCount = factorCount,
                    totalFeatureCount = totalFeatureCount,
                    collectedFeatureCount = collectedFeatureCount,
                    timeoutMs = composeTimeoutMs,
                    costMs = costMs,
                    errorMessage = errorMessage,
                    signal = request.timestamp.toString(),
                    deviceId = request.deviceId
                ),
                failureReason = if (
                    factorCount == 0 ||
                    composeResult.message.contains("no valid dtrait factor", ignoreCase = true)
                ) {
                    DtraitFailureReason.noValidFactor(errorMessage)
                } else {
                    DtraitFailureReason.composeFailed(errorMessage)
                },
                updateStatus = status.toMonitorStatus()
            )
        }

        // Example: total 10, factors 10, collected 10 gives true. Collected 9, or total 0 with all
        // counts 0, gives false.
        val isFull = totalFeatureCount > 0 &&
            factorCount == totalFeatureCount &&
            collectedFeatureCount == totalFeatureCount

        // The update step succeeds without any payload. It only supplies counts and timings that a
        // following report reuses.
        return DtraitOutcome(
            result = BadgerDtraitResult(
                success = true,
                payload = null,
                sceneId = DTRAIT_FACTOR_SCENE,
                isFull = isFull,
                factorCount = factorCount,
                totalFeatureCount = totalFeatureCount,
                collectedFeatureCount = collectedFeatureCount,
                timeoutMs = composeTimeoutMs,
                costMs = costMs,
                signal = request.timestamp.toString(),
                deviceId = request.deviceId
            ),
            failureReason = DtraitFailureReason.Success,
            updateStatus = status.toMonitorStatus()
        )
    }

    /**
     * The field is cleared under the lock only if it still holds the same expired instance,
     * compared by identity, so a fresh outcome stored meanwhile survives. A hit returns a copy
     * marked CACHE, and the stored outcome keeps its original status.
     */
    private fun getValidUpdateDtraitCache(): DtraitOutcome? {
        val outcome = updateDtraitCache ?: return null
        if (outcome.isExpired()) {
            synchronized(updateDtraitLock) {
                if (updateDtraitCache === outcome) {
                    updateDtraitCache = null
                }
            }
            Badger.log(Log.INFO, TAG, "update dt cache expired", null)
            return null
        }
        return outcome.copy(updateStatus = DTRAIT_UPDATE_STATUS_CACHE)
    }

    /**
     * Checks run in order: expiry, then device match (skipped when currentDeviceId is null). A hit
     * returns a copy marked CACHE.
     */
    private fun getValidReportDtraitCache(type: BadgerDtraitType, currentDeviceId: String?): DtraitOutcome? {
        val outcome = reportDtraitCache[type] ?: return null
        if (outcome.isExpired()) {
            // The two-argument remove deletes the entry only if it still maps to this exact
            // outcome.
            reportDtraitCache.remove(type, outcome)
            Badger.log(Log.INFO, TAG, "dt cache expired, type=$type", null)
            return null
        }
        if (currentDeviceId != null && !outcome.isForDevice(currentDeviceId)) {
            // A device change drops the entry, so the caller recomputes under the lock for the new
            // device id.
            reportDtraitCache.remove(type, outcome)
            Badger.log(
                Log.INFO,
                TAG,
                "dt cache device changed, type=$type, cached=${outcome.result.deviceId}, current=$currentDeviceId",
                null
            )
            return null
        }
        Badger.log(Log.INFO, TAG, "dt hit memory cache, type=$type", null)
        return outcome.copy(updateStatus = DTRAIT_UPDATE_STATUS_CACHE)
    }

    /**
     * Example: success with isFull false, total 8, factors 8, collected 8 gives true. Success
     * false gives false whatever the counts.
     */
    private fun isDtraitFull(result: BadgerDtraitResult): Boolean {
        val stats = stats(result)
        return result.success &&
            (result.isFull || (
                stats.totalFeatureCount > 0 &&
                    stats.factorCount == stats.totalFeatureCount &&
                    stats.collectedFeatureCount == stats.totalFeatureCount
                ))
    }

    private fun isFullSuccess(result: BadgerDtraitResult): Boolean {
        return result.success && result.isFull
    }

    /**
     * 构建 Badger 特征请求。
     */
    private fun buildRequest(runtime: IDtrait, sceneId: Int, deviceId: String = runtime.deviceId): BadgerRequestImpl {
        // The challenge key is the runtime's hash of the device id's UTF-8 bytes, converted with
        // toString. The timestamp is wall-clock time, unlike the elapsed-realtime clock used for
        // costs and expiry.
        return BadgerRequestImpl(
            challengeKey = runtime.hashMurmur32(deviceId.toByteArray()).toString(),
            sceneId = sceneId,
            deviceId = deviceId,
            timestamp = System.currentTimeMillis(),
            triggerPath = "dtrait"
        )
    }

    /**
     * Looked up anew on every call, including twice per monitoring event. A lookup failure is
     * logged and returns null rather than throwing.
     */
    private fun runtime(): IDtrait? {
        return runCatching { ServiceManager.getService(IDtrait::class.java) }
            .onFailure { Badger.log(Log.ERROR, TAG, "get IDtrait runtime failed", it) }
            .getOrNull()
    }

    /**
     * Uses code -3199 with reason "unknown", the same pair as DtraitFailureReason.unknown, but
     * with the given message. With the default startTime the cost is about 0.
     */
    private fun runtimeMissingOutcome(
        timeoutMs: Int,
        message: String,
        startTime: Long = SystemClock.elapsedRealtime()
    ): DtraitOutcome {
        return DtraitOutcome(
            result = BadgerDtraitResult(
                success = false,
                timeoutMs = timeoutMs,
                costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                errorMessage = message,
                signal = ""
            ),
            failureReason = DtraitFailureReason(-3199, "unknown", message),
            updateStatus = DTRAIT_UPDATE_STATUS_FAILED
        )
    }

    /**
     * The sticky value is written first, then the registered callback runs synchronously on the
     * current thread. Exceptions from the callback are not caught here.
     */
    private fun publishDtraitResult(type: BadgerDtraitType, result: BadgerDtraitResult) {
        stickyResults[type] = result
        callbacks[type]?.onResult(result)
    }

    /**
     * A bare result for the async paths when no runtime exists. It carries no failure reason and
     * triggers no event.
     */
    private fun runtimeMissingResult(timeoutMs: Int, startTime: Long): BadgerDtraitResult {
        return BadgerDtraitResult(
            success = false,
            timeoutMs = timeoutMs,
            costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
            errorMessage = "IDtrait runtime is null",
            signal = ""
        )
    }

    /**
     * reportErrorCode -1 and payloadEmpty 1 make monitoring treat this like a missing report.
     */
    private fun deviceIdEmptyOutcome(
        timeoutMs: Int,
        sceneId: Int,
        startTime: Long = SystemClock.elapsedRealtime()
    ): DtraitOutcome {
        return DtraitOutcome(
            result = BadgerDtraitResult(
                success = false,
                sceneId = sceneId,
                timeoutMs = timeoutMs,
                costMs = (SystemClock.elapsedRealtime() - startTime).toInt(),
                errorMessage = "did is empty",
                signal = "",
                deviceId = ""
            ),
            failureReason = DtraitFailureReason.deviceIdEmpty("did is empty"),
            updateStatus = DTRAIT_UPDATE_STATUS_FAILED,
            reportErrorCode = -1,
            payloadEmpty = 1
        )
    }

    /**
     * Example: 0 gives "COMPLETED", 1 gives "TIMEOUT", and 2 or -1 gives "FAILED".
     */
    private fun Int.toMonitorStatus(): String {
        return when (this) {
            0 -> "COMPLETED"
            1 -> "TIMEOUT"
            else -> "FAILED"
        }
    }

    /**
     * Example: "  {\"message\":\"success\"}" is trimmed and parsed. "ok", "" or "[1]" give null
     * without parsing. Malformed JSON that starts with "{" also gives null.
     */
    private fun parseBindResponse(body: String): JSONObject? {
        val raw = body.trim()
        if (raw.isEmpty() || raw.startsWith("{").not()) {
            return null
        }
        return runCatching { JSONObject(raw) }.getOrNull()
    }

    /**
     * This when is an expression over the enum, so it must stay exhaustive. A new BadgerDtraitType
     * fails to compile until it gets a branch here, in toSceneId and in toMonitorType.
     */
    private fun payloadPrefix(type: BadgerDtraitType): String {
        return when (type) {
            BadgerDtraitType.HIGH -> DTRAIT_HIGH_PAYLOAD_PREFIX
            BadgerDtraitType.LOW -> DTRAIT_LOW_PAYLOAD_PREFIX
        }
    }

    private fun BadgerDtraitType.toSceneId(): Int {
        return when (this) {
            BadgerDtraitType.HIGH -> DTRAIT_HIGH_SCENE
            BadgerDtraitType.LOW -> DTRAIT_LOW_SCENE
        }
    }

    private fun BadgerDtraitType.toMonitorType(): String {
        return when (this) {
            BadgerDtraitType.HIGH -> "high"
            BadgerDtraitType.LOW -> "low"
        }
    }

    private fun BadgerStage.toStage(): String {
        return when (this) {
            BadgerStage.DtraitPre -> "dtrait_pre"
            BadgerStage.DtraitFinish -> "dtrait_finish"
            BadgerStage.ReportFinish -> "report_finish"
        }
    }

    /**
     * The value strings are sent as dtrait_action in every monitoring event.
     */
    enum class DtraitAction(val value: String) {
        Update("update"),
        GetReport("get_report"),
        Bind("bind")
    }

    /**
     * cacheCreateElapsedMs is set when the outcome is constructed. copy() keeps it unless it is
     * overridden, so a cache hit never extends an entry's lifetime.
     */
    data class DtraitOutcome(
        val result: BadgerDtraitResult,
        val failureReason: DtraitFailureReason,
        val updateStatus: String = "",
        val reportErrorCode: Int = 0,
        val payloadEmpty: Int = 0,
        val cacheCreateElapsedMs: Long = SystemClock.elapsedRealtime()
    ) {
        /**
         * Example: created at 1,000 with the default expiry, it counts as expired once now reaches
         * 3,601,000.
         */
        fun isExpired(nowElapsedMs: Long = SystemClock.elapsedRealtime()): Boolean {
            return nowElapsedMs - cacheCreateElapsedMs >= getDtraitCacheExpireTime()
        }

        /**
         * An exact string comparison with the device id stored in the result.
         */
        fun isForDevice(deviceId: String): Boolean {
            return result.deviceId == deviceId
        }
    }

    /**
     * The codes run from -3101 to -3109 by failure kind, with -3199 for unknown errors and a
     * missing runtime. reportDtraitFinished compares with Success by data-class equality, so a
     * code-0 reason with a non-empty message would not count as success.
     */
    data class DtraitFailureReason(
        val code: Int,
        val reason: String,
        val message: String = ""
    ) {
        companion object {
            val Success = DtraitFailureReason(0, "success")

            fun updateFailed(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3101, "update_failed", message)
            }

            fun composeFailed(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3102, "compose_failed", message)
            }

            fun noValidFactor(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3103, "no_valid_factor", message)
            }

            fun cacheEmpty(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3104, "cache_empty", message)
            }

            fun reportNull(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3105, "report_null", message)
            }

            fun reportError(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3106, "report_error", message)
            }

            fun payloadEmpty(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3107, "payload_empty", message)
            }

            fun bindFailed(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3108, "bind_failed", message)
            }

            fun deviceIdEmpty(message: String): DtraitFailureReason {
                return DtraitFailureReason(-3109, "device_id_empty", message)
            }

            fun unknown(error: Throwable): DtraitFailureReason {
                return DtraitFailureReason(-3199, "unknown", error.toString())
            }
        }
    }

    /**
     * A snapshot of a result's counts and timings, taken by stats. The report path uses it to
     * carry the update step's numbers into later outcomes.
     */
    data class DtraitStats(
        val factorCount: Int,
        val totalFeatureCount: Int,
        val collectedFeatureCount: Int,
        val timeoutMs: Int,
        val costMs: Int
    )

    /**
     * A pre event always reports success, duration 0 and a null result, so its counts and is_full
     * are 0 and timeout takes the given value.
     */
    private fun reportDtraitPre(
        action: DtraitAction,
        type: BadgerDtraitType?,
        timeoutMs: Int,
        sceneId: Int,
        tag: String = ""
    ) {
        reportDtraitMonitor(
            action = action,
            type = type,
            stage = BadgerStage.DtraitPre,
            sceneId = sceneId,
            result = null,
            success = true,
            timeoutMs = timeoutMs,
            durationMs = 0L,
            failureReason = DtraitFailureReason.Success,
            tag = tag
        )
    }

    /**
     * Example: a result with success true but a bind_failed reason is monitored with result 0. The
     * duration is the elapsed-realtime difference from startElapsedTime.
     */
    private fun reportDtraitFinished(
        action: DtraitAction,
        type: BadgerDtraitType?,
        stage: BadgerStage,
        timeoutMs: Int,
        sceneId: Int,
        result: BadgerDtraitResult,
        startElapsedTime: Long,
        failureReason: DtraitFailureReason,
        updateStatus: String = "",
        reportErrorCode: Int = 0,
        payloadEmpty: Int = 0,
        serverErrorCode: Int = 0,
        serverErrorMsg: String = "",
        logId: String = "",
        tag: String = ""
    ) {
        reportDtraitMonitor(
            action = action,
            type = type,
            stage = stage,
            sceneId = sceneId,
            result = result,
            success = result.success && failureReason == DtraitFailureReason.Success,
            timeoutMs = timeoutMs,
            durationMs = SystemClock.elapsedRealtime() - startElapsedTime,
            failureReason = failureReason,
            updateStatus = updateStatus,
            reportErrorCode = reportErrorCode,
            payloadEmpty = payloadEmpty,
            serverErrorCode = serverErrorCode,
            serverErrorMsg = serverErrorMsg,
            logId = logId,
            tag = tag
        )
    }

    private fun reportDtraitMonitor(
        action: DtraitAction,
        type: BadgerDtraitType?,
        stage: BadgerStage,
        sceneId: Int,
        result: BadgerDtraitResult?,
        success: Boolean,
        timeoutMs: Int,
        durationMs: Long,
        failureReason: DtraitFailureReason,
        updateStatus: String = "",
        reportErrorCode: Int = 0,
        payloadEmpty: Int = 0,
        serverErrorCode: Int = 0,
        serverErrorMsg: String = "",
        logId: String = "",
        tag: String = ""
    ) {
        // Without a result the counts are 0 and the timeout is the event's timeoutMs.
        val dtraitStats = result?.let(::stats) ?: DtraitStats(0, 0, 0, timeoutMs, 0)
        val params = buildList<Pair<String, Any>> {
            add("tag" to tag)
            add("dtrait_stage" to stage.toStage())
            add("dtrait_action" to action.value)
            // A null type, used by the update events, is sent as "unknown".
            add("dtrait_type" to (type?.toMonitorType().orEmpty().ifEmpty { "unknown" }))
            add("timeout" to timeoutMs)
            add("collect_duration" to durationMs)
            add("logid" to logId)
            add("client_err_code" to failureReason.code)
            // Reason and message joined by a colon, e.g. "update_failed:update dt failed: 2", or
            // "success:" for Success.
            add("client_err_msg" to "${failureReason.reason}:${failureReason.message}")
            add("server_error_code" to serverErrorCode)
            add("server_error_msg" to serverErrorMsg)
            add("result" to if (success) 1 else 0)
            add("is_full" to if (result?.let(::isDtraitFull) == true) 1 else 0)
            add("scene_id" to sceneId)
            add("dtrait_update_status" to updateStatus)
            add("dtrait_factor_count" to dtraitStats.factorCount)
            add("dtrait_total_feature_count" to dtraitStats.totalFeatureCount)
            add("dtrait_collected_feature_count" to dtraitStats.collectedFeatureCount)
            add("dtrait_payload_empty" to payloadEmpty)
            add("report_error_code" to reportErrorCode)
            // Added only when the runtime exposes extra params. Each value is the wall-clock
            // milliseconds since the given time.
            runtime()?.badgerExtraParams?.let { extraParams ->
                add("app_start_duration" to timeUntilNow(extraParams.appStartTime))
                add("account_setup_duration" to timeUntilNow(extraParams.accountInitTime))
                add("last_login_duration" to timeUntilNow(extraParams.lastLoginTime))
            }
        }.toMap()
        // When no runtime is available no event is sent, and the parameters built above are
        // discarded.
        runtime()?.monitorDtrait(EVENT_BADGER_DTRAIT, params)
    }

    /**
     * Copies the five numeric fields so results and absent results can be reported the same way.
     */
    private fun stats(result: BadgerDtraitResult): DtraitStats {
        return DtraitStats(
            factorCount = result.factorCount,
            totalFeatureCount = result.totalFeatureCount,
            collectedFeatureCount = result.collectedFeatureCount,
            timeoutMs = result.timeoutMs,
            costMs = result.costMs
        )
    }

    /**
     * Example: startTime 0 gives 0 rather than the whole wall-clock value, and any other start
     * gives now minus start in milliseconds.
     */
    private fun timeUntilNow(startTime: Long): Long {
        return if (startTime != 0L) {
            System.currentTimeMillis() - startTime
        } else {
            0L
        }
    }
}
