/*
 * Decides for each monitoring event whether to report it, then builds and sends its params.
 * `handleEvent` calls `process`, which reads the shared monitor config from
 * `MonitorControlSettings` and, when the event is configured, passes it to `checkSampler` for a
 * `MonitorProcessorResult`. If the result says to report, `handleEvent` adds the sample rate and
 * config version, then optionally the service's common params, and sends the event through
 * `IAccountMonitor.onEvent`. Every call ends with `logEventInfo`, whether or not the event was
 * reported. The lazily resolved service and the debug flag are shared by all calls.
 */
package com.bytedance.sdk.account.monitor

import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.api.IAccountMonitor
import com.bytedance.sdk.account.monitor.hash.HashUtils
import com.bytedance.sdk.account.monitor.settings.EventConfig
import com.bytedance.sdk.account.monitor.settings.MonitorControlSettings
import org.json.JSONObject
import java.util.concurrent.ThreadLocalRandom

/**
 * 监控数据上报处理器
 */
internal object MonitorProcessor {

    /**
     * Resolved once, on first use. When no service is registered this stays null, so no common
     * params are added and `debugMode` becomes false.
     */
    private val commonParamsService: IAccountSdkMonitorService? by lazy {
        ServiceManager.getService(IAccountSdkMonitorService::class.java)
    }

    /**
     * Read only once, so a later change to the service's `isDebug` has no effect on logging.
     */
    private val debugMode: Boolean by lazy { commonParamsService?.isDebug() ?: false }

    private const val SAMPLE_MODE_RANDOM = 0

    private const val SAMPLE_MODE_DID = 1

    /**
     * Each access returns the calling thread's own generator, so concurrent sampling needs no
     * shared `Random`.
     */
    private val random: ThreadLocalRandom
        get() = ThreadLocalRandom.current()

    internal fun handleEvent(
        event: String,
        params: JSONObject,
        monitor: IAccountMonitor,
        needCommonParams: Boolean = true,
    ): Boolean {
        // The lambda returns the caller's own `params` object, and the later `put` calls act on
        // whatever object it yields.
        return handleEvent(event, monitor, needCommonParams) {
            params
        }
    }

    internal fun handleEvent(
        event: String,
        monitor: IAccountMonitor,
        paramsCreator: () -> JSONObject,
    ): Boolean {
        return handleEvent(event, monitor, true, paramsCreator)
    }

    internal fun handleEvent(
        event: String,
        monitor: IAccountMonitor,
        needCommonParams: Boolean,
        paramsCreator: () -> JSONObject,
    ): Boolean {
        // `process` may already have built the params during sampling. Reusing `createdParams`
        // avoids calling the creator a second time.
        val result = process(event, paramsCreator)

        val reportSuccess = if (result.shouldReport) {
            val finalParams = result.createdParams ?: getOrCreate(paramsCreator)
            // Config params go in before common params. The first common-param set only fills
            // absent keys, so it cannot replace `sample_rate`, but the override set can.
            addMonitorConfigParams(finalParams, result)
            if (needCommonParams) {
                addCommonParams(event, finalParams, result)
            }
            monitor.onEvent(event, finalParams)
        } else {
            false
        }

        // Logging runs for intercepted events too. For those, `createdParams` is null, so the
        // creator may be invoked here just to print params.
        logEventInfo(event, paramsCreator, result, reportSuccess)
        return reportSuccess
    }

    private fun addMonitorConfigParams(params: JSONObject, result: MonitorProcessorResult) {
        params.put("sample_rate", result.sampleRate)
        params.put("monitor_config_version", result.configVersion)
    }

    private fun logEventInfo(event: String, paramsCreator: () -> JSONObject, result: MonitorProcessorResult, reportSuccess: Boolean) {
        val logMessage = buildString {
            append("onEvent: << ").append(event).append(" >>\n")
            append("hasEventConfig: ").append(result.hasEventConfig).append("\n")
            if (result.hasEventConfig) {
                append("configVersion: ").append(result.configVersion).append("\n")
            }
            append("doReport: ").append(result.shouldReport).append("\n")
            if (result.shouldReport) {
                append("reportSuccess: ").append(reportSuccess).append("\n")
            } else {
                append("noReportReason: ").append(result.info).append("\n")
            }
            // Params are only built for the log when all-params logging, debug mode or a non-empty
            // key filter asks for them.
            if (result.logAllParams || debugMode || result.logParams.isNotEmpty()) {
                val finalParams = result.createdParams ?: paramsCreator()
                if (finalParams != null && finalParams.length() > 0) {
                    val paramsStr: String
                    if (result.logAllParams || debugMode) {
                        paramsStr = finalParams.toString(2)
                        append("params: ").append(paramsStr)
                    } else {
                        paramsStr = paramsToString(finalParams, result.logParams.iterator())
                        append("params (filtered): ").append(paramsStr)
                    }
                }
            }
        }

        // Reported events are logged at info level and dropped ones at debug level, so
        // interceptions stay quiet in normal logs.
        if (result.shouldReport) {
            AccountLog.i("AccountMonitor", logMessage)
        } else {
            AccountLog.d("AccountMonitor", logMessage)
        }
    }

    /**
     * `params[key]` maps to `JSONObject.get`, which throws when the key is missing. A single
     * configured log key absent from the params therefore replaces the whole output with the error
     * placeholder.
     */
    private fun paramsToString(params: JSONObject, iterator: Iterator<String>): String {
        return try {
            val json = JSONObject()
            while (iterator.hasNext()) {
                val key = iterator.next()
                json.put(key, params[key])
            }
            json.toString(2)
        } catch (e: Exception) {
            "<paramsToString error>"
        }
    }

    /**
     * The first set only fills keys the caller did not set; the override set always replaces them.
     * Any exception is logged and swallowed, which can leave the params partly filled, but the
     * event is still sent.
     */
    private fun addCommonParams(event: String, finalParams: JSONObject, result: MonitorProcessorResult) {
        try {
            commonParamsService?.let { service ->
                service.getMonitorCommonParams(event).forEach { (key, value) ->
                    if (!finalParams.has(key)) {
                        finalParams.put(key, value)
                    }
                }
                service.getOverrideCommonParams(event).forEach { (key, value) ->
                    finalParams.put(key, value)
                }
            }
        } catch (e: Exception) {
            AccountLog.e("MonitorProcessor", "addCommonParams error", e)
        }
    }

    /**
     * When the config is missing or disabled, every event is reported with sample rate 1. The
     * version is `"<null>"` only when the config itself is null.
     */
    internal fun process(event: String, paramsCreator: () -> JSONObject): MonitorProcessorResult {
        val monitorConfig = MonitorControlSettings.monitorConfig
        if (monitorConfig == null || !monitorConfig.enable) {
            val info = if (monitorConfig == null) "Monitor config is null" else "Monitor config is disabled"
            val configVersion = monitorConfig?.configVersion ?: "<null>"
            val finalParams = getOrCreate(paramsCreator)
            return MonitorProcessorResult(
                shouldReport = true,
                hasEventConfig = false,
                info = info,
                configVersion = configVersion,
                sampleRate = 1,
                createdParams = finalParams,
                logParams = emptySet(),
                logAllParams = false,
            )
        }

        // 1. 获取事件配置信息
        val config = monitorConfig.get(event)
        // Events absent from the config are not sampled; they are always reported with rate 1.
        if (config == null) {
            return MonitorProcessorResult(
                shouldReport = true, // 没找到事件配置，继续上报
                hasEventConfig = false,
                info = "Event does not exist in config",
                configVersion = monitorConfig.configVersion,
                sampleRate = 1,
                createdParams = getOrCreate(paramsCreator),
                logParams = emptySet(),
                logAllParams = false,
            )
        }

        // 2. 拿到事件配置信息，检查采样规则，判断是否上报
        return checkSampler(config, monitorConfig.configVersion, paramsCreator)
    }

    /**
     * Checks run in this order: invalid rate, invalid mode, the `sampleIf` condition, rate 0 or 1,
     * and finally the per-mode draw.
     */
    private fun checkSampler(
        config: EventConfig,
        configVersion: String,
        paramsCreator: () -> JSONObject,
    ): MonitorProcessorResult {
        val sampleRate = config.sampleRate
        // Intercept results never build params, so a dropped event costs no creator call here.
        fun intercept(info: String) =
            MonitorProcessorResult(
                shouldReport = false,
                hasEventConfig = true,
                info = info,
                configVersion = configVersion,
                sampleRate = sampleRate,
                createdParams = null,
                logParams = config.logParams ?: emptySet(),
                logAllParams = config.logAllParams,
            )
        fun preserve(info: String, finalParams: JSONObject) =
            MonitorProcessorResult(
                shouldReport = true,
                hasEventConfig = true,
                info = info,
                configVersion = configVersion,
                sampleRate = sampleRate,
                createdParams = finalParams,
                logParams = config.logParams ?: emptySet(),
                logAllParams = config.logAllParams,
            )
        fun preserve(info: String) = preserve(info, getOrCreate(paramsCreator))

        // A negative rate is treated as misconfiguration and the event is reported rather than
        // dropped.
        if (sampleRate < 0) {
            return preserve("Illegal sample rate: $sampleRate")
        }

        val sampleMode = config.sampleMode
        // Only modes above 1 are caught here. A negative mode passes and reaches the `else` branch
        // below only when the rate is neither 0 nor 1.
        if (sampleMode > SAMPLE_MODE_DID) {
            return preserve("Illegal sample mode: $sampleMode")
        }

        val sampleIf = config.sampleIf
        // When the condition evaluates to false, the event skips sampling and is reported with the
        // params just built. Only events meeting the condition go on to sampling.
        if (sampleIf != null) {
            val finalParams = getOrCreate(paramsCreator)
            val preserve = sampleIf.evaluate(finalParams)
            if (!preserve) {
                return preserve("Sample if condition not met", finalParams)
            }
        }

        // Rate 0 drops every event that reaches this point and rate 1 keeps every one, without
        // drawing a random number or computing a seed.
        when (sampleRate) {
            0 -> return intercept("Sample rate is 0")
            1 -> return preserve("Not intercepted by sampler, sample rate: $sampleRate, sample mode: $sampleMode")
        }

        val preserve = when (sampleMode) {
            SAMPLE_MODE_RANDOM -> {
                // `nextInt(sampleRate)` yields 0 to rate−1. For example, with rate 10 each call
                // keeps the event with probability 1/10.
                random.nextInt(sampleRate) == 0 // 有 1/sampleRate 的概率通过
            }

            SAMPLE_MODE_DID -> {
                // 使用 sampleSeed 与 sampleGroup 得到的固定种子取模，
                // 使采样结果不随调用变化
                val seed = getSeedByDid(config)
                // This is unsigned modulo on a fixed seed. With rate 10, seed 30 gives 0 and is
                // kept, while seed 31 gives 1 and is dropped. The same seed and rate give the same
                // decision on every call.
                seed % sampleRate.toUInt() == 0u
            }

            else -> {
                return preserve("Illegal sample mode: $sampleMode")
            }
        }

        return if (preserve) {
            preserve("Not intercepted by sampler, sample rate: $sampleRate, sample mode: $sampleMode")
        } else {
            intercept("Intercept by sampler, Sample rate: $sampleRate, sample mode: $sampleMode")
        }
    }

    internal fun getSeedByDid(config: EventConfig): UInt {
        // With no group, the parent's seed is used as is. With a group, the seed's bytes followed
        // by the group's UTF-8 bytes are hashed with Murmur32, so each group gets its own stable
        // seed.
        return if (config.sampleGroup.isNullOrEmpty()) {
            config.parent.sampleSeed
        } else {
            HashUtils.hashMurmur32(
                HashUtils.stitchByteArray(
                    HashUtils.run { config.parent.sampleSeed.toInt().toByteArray() },
                    config.sampleGroup!!.toByteArray(Charsets.UTF_8)
                )
            ).toUInt()
        }
    }

    /**
     * Carries the sampling decision together with everything `handleEvent` and `logEventInfo`
     * need, including params already built, so the creator is not run again.
     */
    internal data class MonitorProcessorResult(
        /**
         * 是否需要上报埋点
         */
        val shouldReport: Boolean,

        /**
         * 是否存在事件配置
         */
        val hasEventConfig: Boolean,

        /**
         * 信息字段，用于日志打印
         */
        val info: String,

        val configVersion: String,

        /**
         * 该事件配置的采样率
         */
        val sampleRate: Int,

        /**
         * 已创建的上报 params，未创建时为 null
         */
        val createdParams: JSONObject?,

        /**
         * 需要添加到日志里的字段 (把不核心的字段剔除掉，只保留核心字段，以免刷屏)
         */
        val logParams: Set<String>,

        /**
         * 打印所有字段
         */
        val logAllParams: Boolean,
    )
}
