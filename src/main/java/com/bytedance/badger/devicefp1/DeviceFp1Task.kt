/*
 * Fetches a device fingerprint once and delivers the result to every listener waiting for it.
 * Valid results are cached so later callers get a copy flagged as cached. fetchDeviceFp1 registers
 * the listener and uses an atomic flag plus a start-time timeout to keep one run active, then
 * submits the work to requestRunner wrapped in InitCallback. A run takes either the legacy path (a
 * direct provider read, then service initialization with an AskDeviceIdTask callback) or the V3
 * path, which tries the provider and then the service through AttemptScheduler with configured
 * retry intervals. onExecuteComplete clears the flag, caches, logs, reports a monitor event and
 * notifies then removes each registered listener.
 */
package com.bytedance.badger.devicefp1

import android.content.Context
import android.content.Intent
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.network.NamedThreadPool
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

class DeviceFp1Task {


    internal val requestRunner = NamedThreadPool("dp1",1,8)

    private val providerAbility = KeyStoreDeviceIdSource()

    internal val serviceAbility = DeviceFp1ServiceAbility()

    /**
     * True from the moment a caller wins the compareAndSet until onExecuteComplete clears it, for
     * failed runs as well as successful ones, so the next fetch after a failure starts a new run.
     */
    private val executing = AtomicBoolean(false)

    /**
     * Copy-on-write, so onExecuteComplete can remove entries while iterating and other threads can
     * add listeners without locking.
     */
    private val listeners =
        CopyOnWriteArrayList<FpResultListener>()

    /**
     * Set when a run is scheduled and again when a worker begins it, then compared against
     * deviceFp1TaskMaxTime to decide whether a long-running run may be overtaken.
     */
    @Volatile
    private var lastStartTime = 0L

    /**
     * When caching is enabled and a valid result exists, the listener is answered at once with
     * duration 0 and is never registered.
     */
    fun fetchDeviceFp1(context: Context, listener: FpResultListener) {
        val enableCache = BadgerConfig.deviceFp1EnableResultCache
        val c = if (enableCache) cachedResult.get() else null
        if (c != null) {
            dispatchCached(listener, c)
            return
        }
        // Register first, then check the cache again. A run that finished between the first check
        // and this add has already notified its listeners, so without the second check this
        // listener would wait for a run that never comes.
        listeners.add(listener)
        val latestCache = if (BadgerConfig.deviceFp1EnableResultCache) cachedResult.get() else null
        if (latestCache != null) {
            // A false return means onExecuteComplete already took this listener, so dispatching
            // here would deliver the result twice.
            val removed = listeners.remove(listener)
            if (removed) dispatchCached(listener, latestCache)
            return
        }

        // Only one caller wins the flag. A losing caller's listener stays queued for the running
        // run, unless that run is too old: with a 10000 ms limit, a start at t=1000 and a call at
        // t=11000 gives 10000 >= 10000, so a new run is scheduled while the flag stays true.
        if (!executing.compareAndSet(false, true)) {
            val timeout = System.currentTimeMillis() - lastStartTime >= BadgerConfig.deviceFp1TaskMaxTime.millis
            if (timeout) {
                BadgerLog.info(
                    "DeviceFp1Task",
                    "execute exceed max time, lastStartTime:${lastStartTime}, currentTime:${System.currentTimeMillis()}"
                )
            } else {
                BadgerLog.info(
                    "DeviceFp1Task",
                    "execute not exceed max time, lastStartTime:${lastStartTime}, currentTime:${System.currentTimeMillis()}"
                )
                return
            }
        }

        // Stamped before scheduling, so a caller that arrives before the worker starts sees a
        // fresh start time and does not schedule a second run.
        lastStartTime = System.currentTimeMillis()
        requestRunner.execute(InitCallback(this, context))
    }

    /**
     * The path is chosen from config on every run. In the legacy path, a provider read that
     * succeeds completes the run immediately with type "provider". If the read throws, its message
     * is kept and the service path is tried.
     */
    internal fun execute(context: Context) {
        if (BadgerConfig.deviceFp1UseV3) {
            executeV3(context)
            return
        }
        BadgerLog.debug("DeviceFp1Task", "execute start")
        val startTime = System.currentTimeMillis()
        lastStartTime = startTime
        // Error messages are shared with the service callback, which fills them asynchronously
        val providerErrMsg = Ref.ObjectRef<String>()
        providerErrMsg.element = ""
        val serviceErrMsg = Ref.ObjectRef<String>()
        serviceErrMsg.element = ""
        val supportProvider = isProviderSupported()
        val supportService = DeviceFp1.isServiceAvailable(context)
        val support = DeviceSupportInfo(supportProvider, supportService)
        if (isProviderSupported()) {
            try {
                // Provider type 1 selects the V2 provider lookup, and any other value reads the
                // certificate.
                val value = if (BadgerConfig.deviceFp1ProviderType == 1) {
                    DeviceFp1.getDeviceIdV2ByProvider()
                } else {
                    DeviceFp1.getDeviceIdFromCertificate()
                }
                onExecuteComplete(
                    startTime,
                    DeviceFp1Result(0, "success", support, value, "provider"),
                    null,
                    null
                )
                return
            } catch (e: Throwable) {
                BadgerLog.debug("DeviceFp1Task", "GetDeviceIdByAskProvider failed")
                providerErrMsg.element = "provider: " + describeThrowable(e)
            }
        }
        // initService returning false means the callback will never fire, so completion must
        // happen here. Otherwise AskDeviceIdTask completes the run.
        if (!DeviceFp1.initialize(
                context,
                AskDeviceIdTask(this, startTime, support, serviceErrMsg, providerErrMsg)
            )
        ) {
            serviceErrMsg.element = "service: " + ErrorFormatter.formatCodedMessage(-2003, "init service failed")
            // The provider and service texts are joined with no separator. The provider part stays
            // empty when the provider was unsupported, or when its read wasn't attempted.
            val errMsg = providerErrMsg.element + serviceErrMsg.element
            onExecuteComplete(
                startTime,
                DeviceFp1Result(-1000, errMsg, support),
                providerErrMsg.element,
                serviceErrMsg.element
            )
        }
    }

    /**
     * Each support probe is guarded on its own. A probe that throws counts as unsupported and
     * sends a support_fail event tagged with its type and code -2400.
     */
    private fun executeV3(context: Context) {
        BadgerLog.debug("DeviceFp1Task", "executeV3 start")
        val startTime = System.currentTimeMillis()
        lastStartTime = startTime
        val isSupportProviderOne = try {
            DeviceFp1.isSupportProvider()
        } catch (e: Throwable) {
            val params = HashMap<String, Any?>()
            params["type"] = "provider"
            params["error_msg"] = ErrorFormatter.formatCodedMessage(-2400, "is_supported: ${ErrorFormatter.describeError(e)}")
            BadgerMonitor.sendEvent("badger_loader_ds0_support_fail", params)
            false
        }
        val isSupportServiceOne = try {
            // The service counts as supported when at least one service resolves for the intent
            // built from the package and action strings. Flag 0 requests no extra match options.
            context.packageManager.queryIntentServices(
                Intent().setPackage(BadgerCore.getObfString(3601054458979015618L))
                    .setAction(BadgerCore.getObfString(8637716764762599524L)),
                0
            ).isNotEmpty()
        } catch (e: Throwable) {
            val params = HashMap<String, Any?>()
            params["type"] = "service"
            params["error_msg"] = ErrorFormatter.formatCodedMessage(-2400, "is_supported: ${ErrorFormatter.describeError(e)}")
            BadgerMonitor.sendEvent("badger_loader_ds0_support_fail", params)
            false
        }
        val support = DeviceSupportInfo(isSupportProviderOne, isSupportServiceOne)
        // The same interval list drives both the provider chain and the service chain.
        val config = BadgerConfig.deviceFp1RetryInterval.toList()
        // Without provider support, the provider chain is skipped. The service chain gets an empty
        // failed provider result, so later messages carry no provider errors.
        if (!support.isSupportProvider) {
            runServiceFallback(
                context,
                startTime,
                support,
                config,
                SourceExecutionResult(success = false)
            )
            return
        }

        runFallbackChain(
            context,
            providerAbility,
            config
        ) { providerResult ->
            if (providerResult.success) {
                // Errors from earlier failed attempts are reported even when the provider
                // succeeds. For example, one failure followed by success gives "attempts=1".
                onExecuteComplete(
                    startTime,
                    DeviceFp1Result(0, "success", support, providerResult.deviceFp1, "provider"),
                    formatErrors(providerResult.errors, "provider: "),
                    null
                )
            } else {
                runServiceFallback(context, startTime, support, config, providerResult)
            }
        }
    }

    /**
     * ServiceResultHandler receives the provider result along with the support flags and start
     * time, so the final outcome can account for both chains.
     */
    private fun runServiceFallback(
        context: Context,
        startTime: Long,
        support: DeviceSupportInfo,
        config: List<Any>,
        providerResult: SourceExecutionResult
    ) {
        runFallbackChain(
            context,
            serviceAbility,
            config,
            ServiceResultHandler(this, support, startTime, providerResult)
        )
    }

    /**
     * Performs a single attempt against a source. An unavailable source is reset before
     * collection. A blank fingerprint becomes DeviceFp1Exception -2300 recording the source name
     * and whether a key existed, so blank values never count as success.
     */
    internal fun fetchFp1Value(context: Context, source: FingerprintSource): String {
        source.init(context)
        val hasKey = source.isAvailable()
        if (!hasKey) {
            source.reset()
        }
        val fp = source.collectFingerprint(context)
        if (fp.isBlank()) {
            throw DeviceFp1Exception(
                -2300,
                "get fp1 failed, type=${source.getSourceName()}, hasKey=$hasKey"
            )
        }
        return fp
    }

    /**
     * errors is shared with the scheduler and gathers failed attempts. Attempts equal intervals
     * plus one, so [500, 1000] allows three attempts. The scheduler is first invoked with (1, 0L).
     */
    private fun runFallbackChain(
        context: Context,
        source: FingerprintSource,
        config: List<Any>,
        onComplete: (SourceExecutionResult) -> Unit
    ) {
        val errors: MutableList<Throwable> = mutableListOf()
        val maxAttempts = config.size + 1
        AttemptScheduler(this, source, context, onComplete, errors, maxAttempts, config)(1, 0L)
    }

    /**
     * Only the attempt count decides. With maxAttempts 3, attempts 1 and 2 return true and attempt
     * 3 returns false. The source and throwable don't change the answer.
     */
    internal fun shouldRetry(source: FingerprintSource, attempt: Int, maxAttempts: Int, e: Throwable): Boolean {
        if (attempt >= maxAttempts) return false
        return true
    }

    /**
     * Sends one monitor event for a failed attempt, with source type, error text, retry index and
     * elapsed milliseconds.
     */
    internal fun reportDs0Failure(providerType: String, e: Throwable, retryIdx: Int, durationMs: Long) {
        val params = HashMap<String, Any?>()
        params["type_ds0"] = providerType
        params["error_ds0"] = describeThrowable(e)
        params["retry_count"] = retryIdx
        params["duration"] = durationMs
        BadgerMonitor.sendEvent("badger_loader_ds0_fail", params)
    }

    /**
     * The code comes from the first service error, or from the first provider error when the
     * service had none. Each side's list is formatted by formatErrors and is empty when that side
     * had no errors.
     */
    internal fun buildErrorMessage(providerResult: SourceExecutionResult, serviceResult: SourceExecutionResult): String {
        val primary = serviceResult.errors.firstOrNull() ?: providerResult.errors.firstOrNull()
        val code = ErrorFormatter.errorCode(primary)
        return ErrorFormatter.formatCodedMessage(
            code,
            "provider=${formatErrors(providerResult.errors)}, service=${formatErrors(serviceResult.errors)}"
        )
    }

    /**
     * The concatenation always yields a String, whatever describeError returns.
     */
    internal fun describeThrowable(e: Throwable): String {
        return "" + ErrorFormatter.describeError(e)
    }

    /**
     * An empty list gives "" so callers can pass lists unconditionally. Two errors with prefix
     * "provider: " give the trimmed coded message, then " attempts=2, errors={a}{b}", with the
     * code taken from the first error.
     */
    internal fun formatErrors(errors: List<Throwable>, errMsgParam: String? = null): String {
        if (errors.isEmpty()) return ""
        val code = ErrorFormatter.errorCode(errors.firstOrNull())
        val builder = StringBuilder()
        val errMsg = errMsgParam ?: ""
        builder.append(ErrorFormatter.formatCodedMessage(code, errMsg).trim())
        builder.append(" attempts=")
        builder.append(errors.size)
        builder.append(", errors=")
        errors.forEach { e ->
            builder.append("{")
            builder.append(describeThrowable(e))
            builder.append("}")
        }
        return builder.toString()
    }

    /**
     * The cache is written before listeners are notified. That lets fetchDeviceFp1's second cache
     * check answer listeners that register while this dispatch is running.
     */
    internal fun onExecuteComplete(
        startTime: Long,
        result: DeviceFp1Result,
        providerErrMsg: String? = null,
        serviceErrMsg: String? = null
    ) {
        val executeDuration = System.currentTimeMillis() - startTime
        executing.set(false)
        cacheResult(result)
        BadgerLog.info(
            "DeviceFp1Task",
            "onExecuteComplete, executeDuration:$executeDuration," +
                    " errCode:${result.errCode}," +
                    " errMsg:${result.errMsg}," +
                    "  type:${result.type}," +
                    " has_ds0:${result.isValidDeviceFp1()}" +
                    " isSupportProvider:${result.supportInfo.isSupportProvider}," +
                    " isSupportService:${result.supportInfo.isSupportService}" +
                    " providerErrMsg:$providerErrMsg," +
                    " serviceErrMsg:$serviceErrMsg" +
                    " use_cache:${result.useCache}"
        )
        reportMonitor(
            position = "execute",
            result = result,
            executeDuration = executeDuration,
            providerErrMsg = providerErrMsg,
            serviceErrMsg = serviceErrMsg
        )
        listeners.forEach { item ->
            item.onResult(result, executeDuration)
            listeners.remove(item)
        }
        // Each listener is removed after it is notified, which keeps fetchDeviceFp1's remove from
        // succeeding for listeners that were already notified.
    }

    /**
     * Flattens one result into a single badger_loader_s_monitor event. Null error texts are left
     * out, a null type becomes "", and support_ds0 is true when either source is supported.
     * Service precedes provider in the parameter list, so callers pass them by name.
     */
    fun reportMonitor(
        position: String,
        result: DeviceFp1Result,
        executeDuration: Long,
        serviceErrMsg: String?,
        providerErrMsg: String?
    ) {
        val params = HashMap<String, Any?>()
        params["position"] = position
        params["duration_ds0"] = executeDuration
        params["use_cache"] = if (result.useCache) 1 else 0
        params["adjust_support_status"] = result.adjustSupportStatus
        params["adjust_support_reason_code"] = result.adjustSupportReasonCode
        if (providerErrMsg != null) params["error_ds0_provider"] = providerErrMsg
        if (serviceErrMsg != null) params["error_ds0_service"] = serviceErrMsg
        params["has_ds0"] = result.isValidDeviceFp1()
        params["type_ds0"] = result.type ?: ""
        params["support_ds0"] = result.supportInfo.isSupportProvider || result.supportInfo.isSupportService
        params["support_ds0_provider"] = result.supportInfo.isSupportProvider
        params["support_ds0_service"] = result.supportInfo.isSupportService
        params["error_ds0"] = result.errMsg
        BadgerMonitor.sendEvent("badger_loader_s_monitor", params)
    }

    /**
     * Only the delivered copy is flagged useCache, and its duration is 0. The stored cache entry
     * keeps useCache false.
     */
    private fun dispatchCached(listener: FpResultListener, result: DeviceFp1Result) {
        BadgerLog.info("DeviceFp1Task", "dispatch cached result")
        listener.onResult(result.copy(useCache = true), 0)
    }

    /**
     * Only valid results are stored, so a failed run never blocks a later fetch. A null or invalid
     * result leaves the previous entry untouched.
     */
    fun cacheResult(result: DeviceFp1Result?) {
        if (!BadgerConfig.deviceFp1EnableResultCache) return
        if (result != null && result.isValidDeviceFp1()) {
            cachedResult.set(result.copy(useCache = false))
        }
    }

    private fun isErrorCalibrationEnabled(): Boolean = BadgerConfig.deviceFp1EnableSupportCalibration

    /**
     * Any throwable from the support check counts as unsupported.
     */
    fun isProviderSupported(): Boolean = try {
        DeviceFp1.isSupportProvider()
    } catch (e: Throwable) {
        false
    }

    /**
     * Acts only when calibration is enabled and the service was considered supported. A service
     * error that maps to a nonzero rule code marks the service unsupported, with the rule code as
     * reason. Status is 2 if a value longer than 4 characters was still obtained, otherwise 1.
     */
    internal fun adjustSupportByErrors(
        support: DeviceSupportInfo,
        providerResult: SourceExecutionResult,
        serviceResult: SourceExecutionResult
    ): SupportCalibrationResult {
        if (!isErrorCalibrationEnabled()) return SupportCalibrationResult(support)
        val errCode = parseErrorCode(serviceResult.errors)
        // A null value counts as length 0, and only lengths above 4 are treated as a real value.
        val hasDs0 = (serviceResult.deviceFp1?.length ?: 0) > 4
        if (support.isSupportService) {
            val hasServiceErrors = serviceResult.errors.isNotEmpty() && errCode != noneErrorPair.first
            if (hasServiceErrors) {
                BadgerLog.info(
                    "DeviceFp1Task",
                    "adjust service support to false. serviceErrors=${formatErrors(serviceResult.errors)}, providerErrors=${providerResult.errors.size}, serviceErrorsCount=${serviceResult.errors.size}"
                )
                return SupportCalibrationResult(
                    supportInfo = support.copy(isSupportService = false),
                    adjustSupportStatus = if (hasDs0) 2 else 1,
                    adjustSupportReasonCode = errCode
                )
            }
        }
        return SupportCalibrationResult(support)
    }

    /**
     * Handles the opposite case: neither source reported support, yet a value longer than 4
     * characters came back. The service flag is then taken from isRealSupport(), with status 1 and
     * reason -1001. In every other case the support info is returned unchanged.
     */
    internal fun adjustSupportByAbility(
        support: DeviceSupportInfo,
        result: SourceExecutionResult,
        serviceAbility: DeviceFp1ServiceAbility
    ): SupportCalibrationResult {
        val hasValid = (result.deviceFp1?.length ?: 0) > 4
        if (support.isSupportProvider || support.isSupportService) {
            return SupportCalibrationResult(support)
        }
        if (!hasValid) {
            return SupportCalibrationResult(support)
        }
        return SupportCalibrationResult(
            supportInfo = support.copy(isSupportService = serviceAbility.isRealSupport()),
            adjustSupportStatus = 1,
            adjustSupportReasonCode = serviceUnsupportedPair.first
        )
    }

    /**
     * Builds one lowercase text from every error and its cause chain, as class name then message.
     * It returns the code of the first rule whose pattern occurs in that text, so rule order
     * breaks ties. For example, an IOException with message "Timeout" contributes
     * "java.io.ioexception timeout ".
     */
    private fun parseErrorCode(errors: List<Throwable>): Int {
        if (errors.isEmpty()) return noneErrorPair.first
        val text = errors.joinToString(" ") { t ->
            val sb = StringBuilder()
            var cur: Throwable? = t
            while (cur != null) {
                sb.append(cur.javaClass.name)
                sb.append(' ')
                sb.append(cur.message ?: "")
                sb.append(' ')
                cur = cur.cause
            }
            sb.toString()
        }.lowercase(Locale.ROOT)

        val rules = BadgerConfig.deviceFp1CalibrationRules
        for (entry in rules) {
            // The text is already lowercase, so a rule pattern containing capitals can never
            // match.
            val match = text.contains(entry.second, ignoreCase = false)
            if (match) return entry.first
        }
        return noneErrorPair.first
    }

    companion object {
        /**
         * lazy defaults to synchronized initialization, so concurrent first calls share one
         * instance.
         */
        val instance by lazy { DeviceFp1Task() }

        /**
         * Code 0 means no errors or no matching rule, and it is what adjustSupportByErrors checks
         * to skip calibration.
         */
        private val noneErrorPair = Pair(0, "none")

        private val providerUnsupportedPair = Pair(-1000, "provider_detected_unsupported_but_success")

        private val serviceUnsupportedPair = Pair(-1001, "service_detected_unsupported_but_success")

        /**
         * Kept in the companion, so every instance shares it. It holds only valid results with
         * useCache false, and nothing in this class clears it.
         */
        @Volatile
        private var cachedResult = AtomicReference<DeviceFp1Result?>()
    }
}
