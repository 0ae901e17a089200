/*
 * Decides whether a collected report may be uploaded and then starts the upload or routes the
 * failure to compensation. reportUnified runs a fixed chain of gates: initialisation, config
 * switches, the first-report guard, a strategy-supplied delay and request, the boot-time window,
 * foreground state, a blank device id and frequency control. Only then does it hand the request to
 * ReportCollector. buildHeaders takes a separate, synchronous path: for configured request paths
 * it reads a report and returns it as headers, updating features and reading again when the first
 * read is empty. updateReport binds a scene and, through preloadReport, starts a preload via
 * CustomReportHandler. Every path that records a start time shares lastStartMap and freqLockMap.
 * Periodic reports stay blocked until markFirstReportReady has run once.
 */
package com.bytedance.badger.report

import android.os.SystemClock
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.compensate.CompensationManager
import com.bytedance.badger.compensate.DidEmptyCompensator
import com.bytedance.badger.compensate.PendingTask
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.monitor.BadgerMonitor.reportException
import com.bytedance.badger.monitor.BadgerMonitor.reportTriggerStage
import com.bytedance.badger.monitor.CollectStage
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.network.CustomReportHandler
import com.bytedance.badger.network.ReportCollector
import com.bytedance.badger.network.RequestBundle
import com.bytedance.badger.network.ResponseBundle
import com.bytedance.badger.network.RetryInfo
import com.bytedance.badger.network.ReportContext
import com.bytedance.badger.utils.BadgerException
import com.bytedance.badger.utils.MurmurHash3
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/**
 * 统一上报管理器
 */
object ReportManager {

    private const val TAG = "ReportManager"

    @Volatile
    internal var mode: LoginState = LoginState.NOT_LOGGED_IN

    /**
     * Starts false and is only ever set to true, so once periodic reports are allowed they stay
     * allowed.
     */
    @Volatile
    private var firstReportReady = false
    /**
     * Released by the same call that sets firstReportReady, so awaitFirstReportReady can block
     * instead of polling the flag; extra countDown calls have no effect.
     */
    private val firstReportReadyLatch = CountDownLatch(1)
    /**
     * Keys come from getTimestampKey and values are SystemClock.elapsedRealtime milliseconds; a
     * missing key reads as 0, meaning no start has been recorded.
     */
    private val lastStartMap = ConcurrentHashMap<String, Long>()
    /**
     * Kept apart from lastStartMap so a rejected request throttles the scene-20 fallback on its
     * own clock without moving the main report window.
     */
    internal val lastFreqFallbackStartMap = ConcurrentHashMap<String, Long>()
    /**
     * Holds one monitor object per timestamp key; getOrPut on a ConcurrentHashMap keeps the first
     * value put, so every racing caller locks the same object.
     */
    private val freqLockMap = ConcurrentHashMap<String, Any>()
    /**
     * The first scene stored here by updateReport stays bound for the life of the process; nothing
     * clears it.
     */
    private val reportScene = AtomicReference<String?>(null)

    /**
     * Returns true when the key has no recorded start or at least minIntervalMs has passed;
     * example: last=10000, now=12000, interval=5000 gives elapsed 2000 < 5000, so false. It never
     * records a start on success, so callers write lastStartMap after a true result.
     */
    private fun checkFrequency(
        timestampKey: String,
        minIntervalMs: Long,
        ctx: UnifiedReportContext,
        request: BadgerRequest,
        timeoutMs: Int,
        tag: String
    ): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastStartMap[timestampKey] ?: 0L
        val elapsed = now - last
        // A key with no recorded start passes whatever the interval is.
        if (last != 0L && elapsed < minIntervalMs) {
            BadgerLog.warn(
                TAG,
                "freq check# hit freq control.$tag paht=${ctx.triggerPath}, key=$timestampKey, since=${elapsed}ms, interval=${minIntervalMs}ms"
            )
            reportException(
                ctx.stage,
                BadgerException("report interval not satisfied, return", -1105),
                timeout = timeoutMs,
                request = request,
                compensateType = ctx.compensateType
            )
            // With the fallback switch off, a rejected request ends here and no other report is
            // sent.
            if (!BadgerConfig.deviceFp1EnableFreqFallback) {
                return false
            }
            val fallbackNow = SystemClock.elapsedRealtime()
            val lastFallback = lastFreqFallbackStartMap[timestampKey] ?: 0L
            // The stamp is written before the report call, so other hits within the same interval
            // skip the fallback rather than sending it twice.
            if (lastFallback == 0L || fallbackNow - lastFallback >= minIntervalMs) {
                lastFreqFallbackStartMap[timestampKey] = fallbackNow
                try {
                    BadgerLog.info(TAG, "trigger freq fallback scene20, key=$timestampKey")
                    CustomReportHandler.report(
                        sceneId = 20,
                        reportMode = ReportMode.GetReport,
                        callback = FreqFallbackCallback(timestampKey),
                        ignoreCheckForeground = false
                    )
                } catch (t: Throwable) {
                    // Removing the stamp after a failed call lets the next rejected request try
                    // the fallback again instead of waiting a whole interval.
                    lastFreqFallbackStartMap.remove(timestampKey)
                    BadgerLog.error(TAG, "trigger freq fallback scene20 failed, key=$timestampKey", t)
                }
            } else {
                BadgerLog.info(
                    TAG,
                    "skip freq fallback scene20, key=$timestampKey, since=${fallbackNow - lastFallback}ms, interval=${minIntervalMs}ms"
                )
            }
            // The caller is still rejected even when the fallback fired.
            return false
        }
        return true
    }

    /**
     * 统一的上报入口
     *
     * @param ctx 上报上下文信息
     */
    fun reportUnified(ctx: UnifiedReportContext, callback: ((Boolean, String, RequestBundle, ResponseBundle, RetryInfo, CompensateReason) -> Unit)?) {
        // 校验初始化状态
        if (!BadgerCore.instance.isInitialized) {
            // Each gate up to the request build returns without recording a timestamp, so the
            // frequency window stays unused.
            BadgerLog.warn(TAG, "reportUnified# - not initialized")
            return
        }

        // 校验业务开关
        if (!BadgerConfig.enableBadger || !BadgerConfig.enableBadgerPreLoginReport) {
            BadgerLog.debug(TAG, "reportUnified# - not enabled")
            return
        }

        // 首次上报保护
        if (ctx.stage == TriggerStage.periodic && !firstReportReady) {
            // Periodic reports that arrive before markFirstReportReady are dropped with only a log
            // entry; no exception report and no compensation.
            BadgerLog.warn(TAG, "reportUnified# - first report not ready. stage=${ctx.stage}")
            return
        }

        // The key is chosen from the stage alone, so all calls of one stage share one frequency
        // slot.
        val timestampKey = getTimestampKey(ctx)

        // 选择策略并创建上报策略
        val strategy = StrategyRegistry.strategyFor(ctx.stage)
        val policy = strategy.createPolicy(ctx)

        // 1. 执行延迟（使用策略提供的延迟时间）
        if (policy.delayMs > 0) {
            BadgerLog.info(
                TAG,
                "first report# triggerStage=${ctx.stage},sleep time=${policy.delayMs}ms"
            )
            // The delay blocks the calling thread; an interrupt only cuts it short and the report
            // continues.
            try {
                Thread.sleep(policy.delayMs)
            } catch (ignored: InterruptedException) {
            }
        }

        // 2. 构建请求 (通过策略)
        val request: BadgerRequest = try {
            strategy.buildRequest(ctx)
        } catch (t: Exception) {
            // A failed build ends the call after logging; nothing is compensated and no start time
            // is recorded.
            BadgerLog.error(TAG, "build request#, triggerStage=${ctx.stage}", t)
            return
        }
        BadgerLog.info(
            TAG,
            "start report#, triggerStage=${ctx.stage} request=$request, key=$timestampKey triggerPath=${ctx.triggerPath}"
        )

        // 第一次上报判断（仅针对第一次上报）
        if (ctx.isFirstReport) {
            BadgerLog.info(
                TAG,
                "first report# triggerStage=${ctx.stage},check timeout threshold~~~"
            )

            // Example: limit 30000 ms and accountInitTime twelve seconds ago gives 12000, inside
            // [0, 30000), so the report passes. Forty-five seconds ago, or a negative gap after a
            // clock change, fails. A limit of zero or less turns the check off, and a missing or
            // non-positive start time always passes.
            val bootReportTimeLimit = BadgerConfig.badgerBootReportTimeThreshold.millis
            val sdkStartTime = BadgerCore.instance.badgerExtraParams?.accountInitTime?.takeIf { it > 0 }
            val now = System.currentTimeMillis()

            // 无有效启动时间时放行；否则启动时间距今需在 [0, 阈值) 内
            val withinThreshold =
                sdkStartTime == null || (now - sdkStartTime).let { it < bootReportTimeLimit && it >= 0 }
            if (bootReportTimeLimit > 0 && !withinThreshold) {
                // The guard is opened in both branches, so periodic reports are freed once the
                // first report is either dropped here or allowed. Later gates cannot keep it
                // closed.
                markFirstReportReady()
                BadgerLog.warn(TAG, "first report# boot threshold exceeded, skip first report")
                val exception = BadgerException(
                    "sdkStartTime not within threshold",
                    -1103
                )
                reportException(
                    ctx.stage,
                    exception,
                    timeout = policy.timeoutMs.toInt(),
                    request = request,
                    compensateType = ctx.compensateType
                )
                // The built request and the reason go to CompensationManager, which decides on any
                // later retry.
                CompensationManager.onCompensateTrigger(ctx.stage, request, exception)
                return
            }
            markFirstReportReady()
            BadgerLog.warn(TAG, "first report# allow report")
        }

        // 检查是否处于前台
        if (!BadgerConfig.badgerEnableBackgroundReport && !BadgerCore.instance.isAppInForeground) {
            // Checked only when background reporting is disabled in config.
            BadgerLog.warn(TAG, "not in foreground, ctx $ctx")
            val exception = BadgerException("Badger not in foreground", -1104)
            reportException(
                ctx.stage,
                exception,
                timeout = policy.timeoutMs.toInt(),
                request = request,
                compensateType = ctx.compensateType
            )
            CompensationManager.onCompensateTrigger(ctx.stage, request, exception)
            return
        }
        // 拦截空 deviceId
        if (request.deviceId.isBlank()) {
            // A blank device id is queued as a PendingTask through DidEmptyCompensator rather than
            // CompensationManager. Non-login requests carry an empty triggerLogid.
            reportException(
                ctx.stage,
                BadgerException("deviceId is blank", -1101),
                timeout = policy.timeoutMs.toInt(),
                request = request,
                compensateType = ctx.compensateType
            )
            // 通过补偿接口放入待补偿队列
            val pendingTask = PendingTask(
                sceneId = request.sceneId,
                triggerStage = ctx.stage,
                triggerPath = request.triggerPath,
                triggerLogid = (request as? LoginBadgerRequest)?.triggerLogid ?: ""
            )
            DidEmptyCompensator.compensateEmptyDid(pendingTask)
            return
        }

        // 检查上报间隔（频控）
        var slotReservedByRegisterLock = false
        if (policy.shouldCheckFreq) {
            val interval = policy.minIntervalMs

            // 第一次快速频控检查（锁外）- 基于 timestampKey
            if (!checkFrequency(timestampKey, interval, ctx, request, policy.timeoutMs.toInt(), "pre-lock")) return

            // Periodic 场景：双 check (进锁前 + 锁内)
            // 其他场景：仅锁外一次 check
            if (ctx.stage == TriggerStage.periodic) {
                // 副作用操作 - 获取对应的锁对象
                val lock =
                    freqLockMap.getOrPut(timestampKey) { Any() }
                // Two periodic callers can both pass the check outside the lock. Only the first to
                // get the lock records a start, and the second then sees it and is rejected. Other
                // stages check once, so concurrent callers of those stages may both go ahead.
                synchronized(lock) {
                    // 第二次频控检查（锁内，竞态再检查）
                    if (!checkFrequency(
                            timestampKey,
                            interval,
                            ctx,
                            request,
                            policy.timeoutMs.toInt(),
                            "in-lock"
                        )
                    ) {
                        return
                    }
                    // 注册开始时间
                    lastStartMap.put(timestampKey, SystemClock.elapsedRealtime())
                }
                // Reached only after the in-lock check passed, so the start time is already
                // recorded.
                slotReservedByRegisterLock = true
            }
        }
        if (!slotReservedByRegisterLock) {
            // The start is recorded before the upload runs, so a failed upload still uses up the
            // interval.
            lastStartMap.put(timestampKey, SystemClock.elapsedRealtime())
        }

        BadgerLog.info(
            TAG,
            "check finish, start report: triggerStage=${ctx.stage},update timestamp map=$lastStartMap"
        )

        // 执行上报
        val timeoutMs = policy.timeoutMs.toInt()

        // Immediate mode calls collectReport and returns. It never reaches collectFullReport, the
        // only call that receives policy.doUploadWhenTimeout.
        if (BadgerConfig.badgerEnablePreLoginImmediateReport) {
            try {
                BadgerLog.info(TAG, "enable pre login report...")
                ReportCollector.collectReport(
                    request,
                    "/passport/dtrait/sinr/",
                    timeoutMs,
                    ctx.stage,
                    true,
                    ctx.compensateType,
                    callback
                )
            } catch (t: Throwable) {
                // Only BadgerException with one of these two codes reaches compensation. Other
                // throwables are swallowed here.
                if (t is BadgerException && (t.errorCode == -1104 || t.errorCode == -1103)) {
                    CompensationManager.onCompensateTrigger(ctx.stage, request, t)
                }
            }
            return
        }

        try {
            BadgerLog.info(TAG, "enable collect full report...")
            ReportCollector.collectFullReport(
                request,
                "/passport/dtrait/sinr/",
                timeoutMs,
                ctx.stage,
                policy.doUploadWhenTimeout,
                true,
                ctx.compensateType,
                callback
            )
        } catch (t: Throwable) {
            // 捕获异常并判断是否需要补偿
            if (t is BadgerException && (t.errorCode == -1104 || t.errorCode == -1103)) {
                CompensationManager.onCompensateTrigger(ctx.stage, request, t)
            }
        }
    }

    /**
     * Builds a login request whose sceneId is the MurmurHash3 of the device id's UTF-8 bytes,
     * written as an unsigned decimal; a hash of -1 becomes "4294967295". It uses the same login
     * key as reportUnified, so the two paths throttle each other. The check and the timestamp
     * write share the key's lock, so only one of several concurrent callers goes ahead.
     */
    private fun preloadReport() {
        val did: String = BadgerCore.instance.deviceId
        //init sceneId
        val mhash: Int = MurmurHash3.hash(
            did.toByteArray(Charsets.UTF_8)
        )
        val sceneId: String = mhash.toUInt().toString()
        val timestamp = System.currentTimeMillis()
        val request: LoginBadgerRequest = LoginBadgerRequest(sceneId, 17, did, timestamp)
        val stage = TriggerStage.login
        val loginCtx = UnifiedReportContext(stage, request.sceneId)
        val timestampKey = getTimestampKey(loginCtx)
        val lock = freqLockMap.getOrPut(timestampKey) { Any() }
        synchronized(lock) {
            if (!checkFrequency(timestampKey, BadgerConfig.badgerLoginUpdateInterval, loginCtx, request, 0, "login")
            ) {
                reportException(
                    stage,
                    BadgerException("update freq", -1105),
                    request = request,
                    mode = ReportMode.Preload
                )
                BadgerLog.warn(TAG, "freq, stage=$stage")
                return
            }
            lastStartMap.put(timestampKey, SystemClock.elapsedRealtime())
        }
        val callStartTime = System.currentTimeMillis()
        // The start time and request go to LoginReportCallback, which receives the preload's
        // outcome.
        CustomReportHandler.report(17, ReportMode.Preload, LoginReportCallback(request, callStartTime), true)
    }

    /**
     * Every stage other than login and periodic shares "init_timestamp", so those stages throttle
     * each other.
     */
    private fun getTimestampKey(ctx: UnifiedReportContext): String {
        return when (ctx.stage) {
            TriggerStage.login -> "login_finished_timestamp"
            TriggerStage.periodic -> "login_timestamp"
            else -> "init_timestamp"
        }
    }

    /**
     * Example: empty first payload with code 0, update result 1 and a good backup give
     * "first=read_first#payload_empty,code=0;fallback=fallback_update#timeout;backup=read_backup#ok,code=0;backup_empty=false".
     */
    private fun buildReportSummary(
        firstReport: BadgerReport,
        backupReport: BadgerReport,
        fallbackResult: Int,
        backupPayload: String
    ): String {
        val fallbackText = when (fallbackResult) {
            0 -> "fallback_update#completed"
            1 -> "fallback_update#timeout"
            -1 -> "fallback_update#error"
            else -> "fallback_update#ret_unknown"
        }
        return "first=${describeReport("read_first", firstReport)};" +
            "fallback=$fallbackText;" +
            "backup=${describeReport("read_backup", backupReport)};" +
            "backup_empty=${backupPayload.isEmpty()}"
    }

    /**
     * A non-zero error code is checked first, so a report with an error is described as an error
     * even when it has a payload.
     */
    private fun describeReport(prefix: String, report: BadgerReport): String {
        return when {
            report.errorCode != 0 -> "$prefix#error,code=${report.errorCode}"
            report.payload.isNullOrEmpty() -> "$prefix#payload_empty,code=0"
            else -> "$prefix#ok,code=0"
        }
    }

    /**
     * Returns null when login reporting is off, or the path is empty, not in either login path
     * list, or in realTimeReportPaths. It also returns null when the core is not initialised or no
     * device id can be found; otherwise it returns a map. It can block the caller for up to
     * didEmptyTimeout and then for up to loginGetReportTimeout.
     */
    fun buildHeaders(path: String?): Map<String, String>? {
        val shouldHandle =
            path?.isNotEmpty() == true && (
                BadgerConfig.loginUpdateReportPaths.contains(path) ||
                    BadgerConfig.loginExtensionReportPaths.contains(path)
                )
        if (BadgerConfig.enableLoginReport
            && path?.isNotEmpty() == true
            && (BadgerConfig.realTimeReportPaths.isEmpty() || !BadgerConfig.realTimeReportPaths.contains(path))
            && shouldHandle
        ) {
            val stage = TriggerStage.login
            if (!BadgerCore.instance.isInitialized) {
                reportException(
                    stage,
                    BadgerException("get# not init", -1204),
                    mode = ReportMode.GetReport
                )
                return null
            }
            val headers: MutableMap<String, String> = HashMap()
            try {
                var did: String = BadgerCore.instance.deviceId
                //空值兜底
                if (did.isEmpty()) {
                    val pendingTask = PendingTask(
                        sceneId = 17,
                        triggerStage = stage,
                        triggerPath = path
                    )
                    // Waits for a device id through DidEmptyCompensator; an empty result after the
                    // wait ends the call with null.
                    did = DidEmptyCompensator.awaitDid(pendingTask, BadgerConfig.didEmptyTimeout)
                    if (did.isEmpty()) {
                        reportException(
                            stage,
                            BadgerException("get# deviceId is null and fallback failed", -1101),
                            mode = ReportMode.GetReport
                        )
                        return null
                    }
                }
                val timestamp = System.currentTimeMillis()
                //init sceneId
                val mhash: Int = MurmurHash3.hash(
                    did.toByteArray(Charsets.UTF_8)
                )
                // Derived the same way as in preloadReport, so both paths give the same sceneId
                // for the same device.
                val sceneId: String = mhash.toUInt().toString()
                val scaneCreateTime = System.currentTimeMillis()
                val request: LoginBadgerRequest =
                    LoginBadgerRequest(sceneId, 17, did, scaneCreateTime, path)
                reportTriggerStage(
                    stage,
                    CollectStage.collect_pre,
                    request,
                    null,
                    mode = ReportMode.GetReport
                )
                val report: BadgerReport = BadgerCore.instance.getBadgerReport(request, true)
                val reportSize = report.payload?.length ?: 0
                var result = report.payload.orEmpty()
                // Success needs both a non-empty payload and error code 0; anything else takes the
                // update-and-reread path.
                if (result.isNotEmpty() && report.errorCode == 0) {
                    reportTriggerStage(
                        stage,
                        CollectStage.collect_finished,
                        request,
                        report = report,
                        collectDuration = System.currentTimeMillis() - timestamp,
                        size = reportSize,
                        mode = ReportMode.GetReport
                    )
                } else {
                    // The second read is used whatever the update returned. An exception report
                    // with the summary is always sent, even when the backup read succeeds, so the
                    // monitor sees every case that needed the fallback.
                    val updateResult = BadgerCore.instance.updateFeatures(
                        request,
                        BadgerConfig.loginGetReportTimeout,
                        true
                    )
                    val backupReport = BadgerCore.instance.getBadgerReport(request, true)
                    result = backupReport.payload.orEmpty()
                    val summary = buildReportSummary(
                        firstReport = report,
                        backupReport = backupReport,
                        fallbackResult = updateResult,
                        backupPayload = result
                    )
                    val exception = BadgerException(summary, -1204)
                    reportException(
                        stage,
                        exception,
                        request = request,
                        mode = ReportMode.GetReport
                    )
                }
                val length = result.length
                // A threshold of 0 means no limit; otherwise the payload must be strictly shorter.
                // With a threshold of 4096, length 4095 is sent and 4096 becomes an empty header
                // value.
                headers["x-bb-data"] =
                    if (BadgerConfig.reportSizeThreshold == 0L || length < BadgerConfig.reportSizeThreshold) {
                        result
                    } else {
                        ""
                    }
                headers["x-bb-signal"] = request.timestamp.toString()
                headers["x-bb-scene"] = request.sceneId.toString()
            } catch (e: Exception) {
                reportException(
                    stage,
                    BadgerException(e.toString(), -1204),
                    mode = ReportMode.GetReport
                )
                // After an exception the headers set so far are returned, possibly none, rather
                // than null.
                return headers
            }
            return headers
        }
        return null
    }

    fun updateMode(mode: LoginState) {
        this.mode = mode
    }

    fun currentMode(): LoginState {
        return mode
    }

    /**
     * Runs its gates in order: config and initialisation, initCore, scene binding, initialisation
     * again, then preloadReport.
     */
    fun updateReport(scene: String) {
        if (!BadgerConfig.enableLoginReport || !BadgerCore.instance.isInitialized) {
            BadgerLog.warn(TAG, "updateReport# not allow")
            return
        }
        if (!BadgerCore.instance.initCore()) {
            BadgerLog.error(TAG, "updateReport# initCore error")
            val stage = TriggerStage.login
            reportException(
                stage,
                BadgerException("update# initCore fail", -1203),
                mode = ReportMode.GetReport
            )
            // 防重入后调 initCore 兜底
            if (!DidEmptyCompensator.isRecursionGuarded()) {
                val pendingTask = PendingTask(
                    sceneId = 17,
                    triggerStage = stage,
                    updateScene = scene
                )
                DidEmptyCompensator.fallbackInitCore(pendingTask)
            } else {
                BadgerLog.warn(TAG, "updateReport# skip initCore fallback recursion")
            }
            return
        }
        var checkScene = scene
        // Blank scenes become "default", so "" and "  " bind to the same scene.
        if (checkScene.isBlank()) {
            checkScene = "default"
        }
        // Example: the first call with "a" binds "a"; a later "b" is rejected with an exception
        // report and a later "a" passes.
        reportScene.compareAndSet(null, checkScene)
        if (reportScene.get() != checkScene) {
            reportException(
                TriggerStage.login,
                BadgerException(
                    "update# scene not match = $checkScene",
                    -1203
                ),
                mode = ReportMode.GetReport
            )
            return
        }
        if (!BadgerCore.instance.isInitialized) {
            reportException(
                TriggerStage.login,
                BadgerException("update# not init", -1203),
                mode = ReportMode.GetReport
            )
            return
        }
        try {
            // Exceptions from preloadReport become monitor reports and are not rethrown.
            preloadReport()
        } catch (e: Exception) {
            reportException(
                TriggerStage.login,
                BadgerException(e.toString(), -1203),
                mode = ReportMode.GetReport
            )
        }
    }

    /**
     * 标记第一层守卫通过（只允许第一次上报），才允许后续的定时上报
     */
    fun markFirstReportReady() {
        // The flag is set before the latch is released, so a thread woken by the latch already
        // sees it as true.
        firstReportReady = true
        firstReportReadyLatch.countDown()
    }

    /**
     * 首次上报窗口：返回的 latch 被释放或超时后，放行后续定时上报
     */
    fun startTimeoutCountDown(timeoutMs: Long): CountDownLatch {
        // Each call starts its own thread. The caller can count down the returned latch to open
        // the window early; otherwise the thread waits timeoutMs. Either way, it then calls
        // markFirstReportReady.
        val windowLatch = CountDownLatch(1)
        thread(name = "BadgerFirstReportCountDown") {
            try {
                windowLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
            } catch (ignored: InterruptedException) {
            }
            markFirstReportReady()
        }
        return windowLatch
    }

    /**
     * 等待首次上报放行，最多等待 timeoutMs
     */
    @Throws(InterruptedException::class)
    fun awaitFirstReportReady(timeoutMs: Long): Boolean {
        // True if the guard opened within timeoutMs, false if the wait timed out.
        return firstReportReadyLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
    }
}
