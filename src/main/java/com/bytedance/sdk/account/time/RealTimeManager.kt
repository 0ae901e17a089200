/*
 * Keeps a per-name registry of managers that each produce a trusted current timestamp in
 * milliseconds. calibrateTime stores a server timestamp with the wall clock, boot-relative clock
 * and boot count, in memory and in one SharedPreferences file per instance. getCurrentTime loads
 * that record once, computes an evidence bit flag, then picks a source in a fixed order: plain
 * system time when disabled, a reflected network clock, the network-synced system clock, the
 * record advanced by elapsed boot time, a third-party provider, or the record advanced by
 * wall-clock drift. Per-instance state uses synchronized(this) and volatile fields; the
 * third-party provider, reflect snapshot and last logged flag live in the companion and are shared
 * by every instance.
 */
package com.bytedance.sdk.account.time

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import com.bytedance.mira.plugin.hook.flipped.Flipped
import com.bytedance.sdk.account.log.AccountLog
import java.lang.reflect.Method
import java.time.Clock
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.abs

private const val TAG = "RealTimeManager"

/**
 * 获取可信时间的类，通过服务器时间校准本地时间
 */
class RealTimeManager(val instanceName: String) {

    companion object {
        private const val DEFAULT_INSTANCE = "_Default"

        private const val SP_NAME_PREFIX = "tt_token_time_instance_"
        private const val SP_NAME_DEFAULT = "tt_token_time"

        /**
         * Name-to-instance registry; a concurrent map so the lock-free first read in getInstance
         * is valid while another thread inserts.
         */
        private val instances: MutableMap<String, RealTimeManager> = ConcurrentHashMap()

        /**
         * 返回的时间是通过服务器时间和上次校准的时间差得到的，并不感知用户可能手动变更的系统（RTC）时间。
         *
         * 首次成功校准时间后，会缓存校准结果，后续冷启动不校准时不会丢失已校准的结果。
         */
        const val TIME_SOURCE_SERVER_TIME_BY_ELAPSED_REAL_TIME_DIFF = 1

        /**
         * 返回的时间是通过服务器时间和系统（RTC）当前时间的时间差得到的。
         */
        const val TIME_SOURCE_SERVER_TIME_BY_SYSTEM_TIME_DIFF = 2

        /**
         * 三方时间早于1000000000000（2001年9月9日9点46分40秒）时，认为获取的三方时间不合法。
         * [enableExternalTimeSource]为true且三方时间合法时，使用三方时间；均不合法时直接返回系统时间
         */
        const val TIME_SOURCE_TIME_BY_THIRD_PARTY = 3

        /**
         * 返回的时间是系统（RTC）当前时间
         */
        const val TIME_SOURCE_TIME_BY_SYSTEM_TIME = 4

        /**
         * 从系统获取的可信时间戳
         */
        const val TIME_SOURCE_TIME_BY_SYSTEM_REFLECT = 5

        /**
         * 从系统获取的可信时间戳, 采用指定时间时间戳跟系统时钟相加
         */
        const val TIME_SOURCE_TIME_BY_SYSTEM_REFLECT_CACHED = 6

        /**
         * 已缓存万上次网络时间并校准过。
         *
         * 当此bit位为0，没有其他时间因子可靠时，会以系统时间为准。
         */
        const val FLAG_HAS_CALIBRATED_TIME = 1

        /**
         * 获取到有效的第三方时间
         */
        const val FLAG_HAS_THIRD_PARTY_TIME = 1 shl 1

        /**
         * 系统重启过
         * 1. 当前进程调用过[calibrateTime]时，不会判定为重启
         * 2. 通过获取重启次数的方式判断系统是否重启，如果获取到重启次数为-1的话，也会判断为系统重启
         */
        const val FLAG_IS_SYSTEM_REBOOTED = 1 shl 2

        /**
         * 系统时间可信（开启系统自动同步）
         */
        const val FLAG_IS_SYSTEM_TIME_RELIABLE = 1 shl 3

        /**
         * 调用[calibrateTime]后，判定进程可能还处于没被杀死或重启的状态。
         *
         * 当此bit位为1，可信性较高。
         */
        const val FLAG_IS_PROCESS_STILL_RUNNING = 1 shl 4

        /**
         * 系统时间发生了可能的，未经通知的变更。
         */
        const val FLAG_IS_TIME_PROBABLY_CHANGED = 1 shl 5

        /**
         * 记录的系统重启次数大于当前重启次数，设备可能发生了变更。
         */
        const val FLAG_IS_DEVICE_PROBABLY_CHANGED = 1 shl 6

        /**
         * Maximum tolerated change, in ms, of (wall clock minus elapsedRealtime) before
         * isTimeProbablyChanged reports a clock change.
         */
        private const val TIME_CHANGED_THRESHOLD = 60_000L
        /**
         * A returned time further than this from the sampled system time is logged as a warning
         * and, with needReport, sent to RealTimeMonitor.
         */
        private const val ANOMALY_REPORT_THRESHOLD_MS = 60 * 60 * 1000L // 1 hour
        private const val MIN_MILLIS_TIME = 1_000_000_000_000L
        /**
         * Last flag written to the debug log; it lives in the companion, so all instances share
         * it, and a log line appears only when the flag differs from the previous call on any
         * instance.
         */
        @Volatile
        private var lastFlag = 0

        /**
         * 业务方传入的第三方时间提供者
         */
        @JvmStatic
        var thirdPartyTimeSource: ITimeProvider? = null

        /**
         * Last successful reflected network time with the elapsedRealtime at which it was read;
         * shared by all instances and reused within the configured TTL.
         */
        @Volatile
        private var reflectTimeSnapshot: ReflectTimeSnapshot? = null

        @JvmStatic
        val instance: RealTimeManager
            get() = getInstance(DEFAULT_INSTANCE)

        @JvmStatic
        fun getInstance(name: String): RealTimeManager {
            // Double-checked lookup: the lock is taken only on a miss, and the second read inside
            // it keeps two racing callers from creating two managers for the same name.
            return instances[name] ?: synchronized(instances) {
                instances[name] ?: RealTimeManager(name).also {
                    instances[name] = it
                }
            }
        }
    }

    /**
     * Read once per getCurrentTime call into a local, so a concurrent setConfig cannot change the
     * rules halfway through one decision.
     */
    @Volatile
    var currentConfig: RealTimeManagerConfig = RealTimeManagerConfig()
        private set

    /**
     * Set once the disk record has been consulted, whether or not it held valid data, so
     * SharedPreferences is read at most once per instance.
     */
    @Volatile
    private var hasReadCalibrationRecord = false
    @Volatile
    private var lastCalibrationRecord: CalibrationRecord? = null

    /**
     * Set to true by calibrateTime; while true isSystemRebooted skips the boot-count check and
     * reports no reboot, since this process observed the calibration itself.
     */
    @Volatile
    private var processRunningFlag = false

    @Volatile
    private var sp: SharedPreferences? = null
    /**
     * Ensures Flipped.invokeHiddenApiRestrictions is attempted at most once per instance; marked
     * done even when it throws, so a failure is not retried.
     */
    @Volatile
    private var isFlippedInit = false

    /**
     * Replaces the whole config; takes effect from the next getCurrentTime call.
     */
    fun setConfig(config: RealTimeManagerConfig) {
        AccountLog.i("RealTimeManager", "updateConfig, config description: ${config.configDescription}")
        currentConfig = config
    }

    /**
     * Returns true only on the call that performed the attempt, false on every later call.
     */
    private fun tryInitFlipped(): Boolean {
        if (isFlippedInit) {
            return false
        }
        try {
            Flipped.invokeHiddenApiRestrictions()
        } catch (e: Exception) {
            AccountLog.e("RealTimeManager", "Flipped init failed", e)
        }
        isFlippedInit = true
        return true
    }

    /**
     * Mirrors the in-memory record to disk: a null record clears the entire preferences file,
     * otherwise the four fields overwrite the previous values. Writes use apply(), so they are
     * asynchronous.
     */
    private fun saveCalibrationRecord(context: Context) {
        val sp = tryInitSp(context) ?: return

        val record = lastCalibrationRecord
        if (record == null) {
            sp.edit().clear().apply()
        } else {
            sp.edit()
                .putLong("serverTimeMillis", record.serverTimeMillis)
                .putLong("systemTimeMillis", record.systemTimeMillis)
                .putLong("elapsedRealTimeMillis", record.elapsedRealTimeMillis)
                .putInt("systemBootTimes", record.systemBootTimes)
                .apply()
        }
    }

    /**
     * Lock-free fast path after the first load; inside the lock the record is read from disk only
     * if calibrateTime has not already set one, so a fresh calibration is never overwritten by
     * older stored data.
     */
    private fun tryLoadCalibrationRecord(context: Context) {
        if (hasReadCalibrationRecord) {
            return
        }

        synchronized(this) {
            if (!hasReadCalibrationRecord) {
                if (lastCalibrationRecord == null) {
                    loadCalibrationRecord(context)
                }
                hasReadCalibrationRecord = true
            }
        }
    }

    /**
     * Restores the record only when all three timestamps are positive; a missing or cleared file
     * yields zeros and leaves the record null. A missing boot count defaults to -1, which
     * isSystemRebooted treats as rebooted.
     */
    private fun loadCalibrationRecord(context: Context) {
        val sp = tryInitSp(context) ?: return

        val serverTimeMillis = sp.getLong("serverTimeMillis", 0)
        val systemTimeMillis = sp.getLong("systemTimeMillis", 0)
        val elapsedRealTimeMillis = sp.getLong("elapsedRealTimeMillis", 0)
        val systemBootTimes = sp.getInt("systemBootTimes", -1)

        if (serverTimeMillis > 0 && systemTimeMillis > 0 && elapsedRealTimeMillis > 0) {
            lastCalibrationRecord = CalibrationRecord(
                serverTimeMillis,
                systemTimeMillis,
                elapsedRealTimeMillis,
                systemBootTimes
            )
        }
    }

    /**
     * 开发校准时间（网络请求获取后，从响应头中得到服务器当前时间时，调用该方法进行校准），在此时可以记录系统时间和服务器时间。
     *
     * 然后用于计算后续本地时间是否被用户刻意修改，[getCurrentTime]时，会进行校准验证。
     *
     * @param context 上下文
     * @param serverTimeMillis 服务器返回的时间戳，单位是毫秒
     * @param currentSystemTimeMillis 系统当前的时间戳，单位是毫秒
     * @param elapsedRealTimeMillis 当前手机的开机时常 (包含深睡眠),单位是毫秒
     * @param needReport 是否需要上传统计
     */
    fun calibrateTime(
        context: Context,
        serverTimeMillis: Long,
        currentSystemTimeMillis: Long,
        elapsedRealTimeMillis: Long,
        needReport: Boolean = false
    ) {
        // Boot count and sync state are queried before taking the lock, so slow system lookups do
        // not block readers.
        val systemBootTimes = SystemInfoManager.getSystemBootTimes(context)

        val isSystemSyncNetwork = SystemInfoManager.isSystemTimeSyncWithNetwork(context, currentSystemTimeMillis)
        // Record and processRunningFlag are replaced together under the lock that getCurrentTime
        // uses for its snapshot, so a reader sees either both old or both new values.
        synchronized(this) {
            processRunningFlag = true
            val record = CalibrationRecord(
                serverTimeMillis,
                currentSystemTimeMillis,
                elapsedRealTimeMillis,
                systemBootTimes
            )
            lastCalibrationRecord = record
        }

        AccountLog.i(
            "RealTimeManager",
            "[Time Calibration] System time is quicker by ${currentSystemTimeMillis - serverTimeMillis} ms"
        )

        // Persisted after the lock is released; a later cold start reloads this record through
        // tryLoadCalibrationRecord.
        saveCalibrationRecord(context)

        AccountLog.i(
            "RealTimeManager",
            "calibrateTime\n" +
                    "serverTimeMillis=$serverTimeMillis\n" +
                    "currentSystemTimeMillis=$currentSystemTimeMillis\n" +
                    "elapsedRealTimeMillis=$elapsedRealTimeMillis\n" +
                    "systemBootTimes=$systemBootTimes\n" +
                    "isSystemTimeSyncWithNetwork=$isSystemSyncNetwork\n"
        )
    }

    /**
     * 清理校准时间的记录
     */
    fun clearCache(context: Context) {
        // Nulling the record makes the following save clear the preferences file, and
        // getCurrentTime then takes the no-record path. processRunningFlag is left as it is.
        lastCalibrationRecord = null
        saveCalibrationRecord(context)
        lastGetSystemAutoTimeMillis = 0
        cachedSystemAutoTimeSetting = false
    }

    /**
     * The default instance keeps the unprefixed file name; every other instance gets its own file,
     * so records of different names do not overwrite each other.
     */
    private val spName: String
        get() = if (instanceName == DEFAULT_INSTANCE) {
            SP_NAME_DEFAULT
        } else {
            "${SP_NAME_PREFIX}${instanceName}"
        }

    /**
     * Lazily opens the preferences file with double-checked locking; the first caller's context is
     * the one used.
     */
    private fun tryInitSp(context: Context): SharedPreferences? {
        if (sp == null) {
            synchronized(this) {
                if (sp == null) {
                    sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
                }
            }
        }
        return sp
    }

    /**
     * Pairs a reflected time with the elapsedRealtime at which it was read, so later calls can
     * extrapolate it without reflection.
     */
    private data class ReflectTimeSnapshot(val resultMillis: Long, val elapsedMillis: Long)

    private fun tryGetSystemTimeViaReflect(config: RealTimeManagerConfig): Pair<Long, Int>? {
        val snapshot = reflectTimeSnapshot

        /**
         * Example: snapshot 1,000,000 taken at elapsed 50,000; now elapsed 52,000 with ttl 5,000
         * gives delta 2,000 < 5,000, so 1,002,000 is returned with source 6. A negative delta,
         * such as after a reboot resets elapsedRealtime, or a negative ttl skips the cache.
         */
        if (snapshot?.resultMillis?.let { it > 0 } == true) {
            val nowElapsed = SystemClock.elapsedRealtime()
            val deltaElapsed = nowElapsed - snapshot.elapsedMillis
            val ttl = config.systemReflectTimestampTtlMs

            if (deltaElapsed >= 0 && ttl >= 0 && deltaElapsed < ttl) {
                val resultMillis = snapshot.resultMillis + deltaElapsed
                return resultMillis to TIME_SOURCE_TIME_BY_SYSTEM_REFLECT_CACHED
            }
        }

        // 主线程禁止调用系统反射
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // On the main thread only a cached snapshot can be served; without one the method
            // gives up instead of reflecting.
            return null
        }

        // 首次调用时初始化 Flipped，以便反射调用隐藏 API
        tryInitFlipped()
        /**
         * A non-positive value means the reflective call failed or returned nothing usable; the
         * snapshot is then left unchanged and null is returned.
         */
        val systemTimeMillis = getSystemTimeViaReflectReal()

        if (systemTimeMillis > 0) {
            val nowElapsed = SystemClock.elapsedRealtime()
            val newSnapshot = ReflectTimeSnapshot(systemTimeMillis, nowElapsed)
            reflectTimeSnapshot = newSnapshot

            return systemTimeMillis to TIME_SOURCE_TIME_BY_SYSTEM_REFLECT
        }

        return null
    }

    /**
     * Returns 0 when the method is missing or the call throws; both cases are only logged. From
     * API 33 the Clock-returning method is used, below it the millis-returning one, each invoked
     * statically with a null receiver.
     */
    private fun getSystemTimeViaReflectReal(): Long {
        var systemTimeMillis = 0L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val tmp = getNetworkTimeClockMethod().invoke(null) as Clock
                systemTimeMillis = tmp.millis()
            } catch (e: NoSuchMethodException) {
                AccountLog.e("RealTimeManager", "currentNetworkTimeClock method not found: $e")
            } catch (e: Exception) {
                AccountLog.e("RealTimeManager", "currentNetworkTimeClock exception: $e")
            }
        } else {
            try {
                systemTimeMillis = getNetworkTimeMethod().invoke(null) as Long
            } catch (e: NoSuchMethodException) {
                AccountLog.e("RealTimeManager", "currentNetworkTimeMillis method not found: $e")
            } catch (e: Exception) {
                AccountLog.e("RealTimeManager", "currentNetworkTimeMillis exception: $e")
            }
        }
        return systemTimeMillis
    }

    /**
     * 提供可信时间
     *
     * 会尝试读取已经校准过的缓存记录进行计算
     */
    @JvmOverloads
    fun getCurrentTime(context: Context, needReport: Boolean = false): GetTimeResult {
        // Snapshot of the config for this call; every branch below and the result object use this
        // same value.
        val config = currentConfig

        // Must run before the record is read below, otherwise a cold start would behave as if no
        // calibration existed.
        tryLoadCalibrationRecord(context)

        val systemTimeMillis: Long
        val elapsedRealTimeMillis: Long
        val cacheCalibrationRecord: CalibrationRecord?
        val isProcessRunningFlag: Boolean
        val thirdPartyTime: Long

        // Clock readings, record, third-party time and process flag are taken together under the
        // lock so they describe one consistent moment relative to calibrateTime. A missing
        // provider yields -1.
        synchronized(this) {
            systemTimeMillis = System.currentTimeMillis()
            elapsedRealTimeMillis = SystemClock.elapsedRealtime()
            cacheCalibrationRecord = lastCalibrationRecord
            thirdPartyTime = thirdPartyTimeSource?.getServerTimeMillis() ?: -1
            isProcessRunningFlag = processRunningFlag
        }

        val isSystemTimeReliable = SystemInfoManager.isSystemTimeSyncWithNetwork(context, systemTimeMillis)
        val cacheServerTimeMillis: Long = cacheCalibrationRecord?.serverTimeMillis?: -1

        // With processRunningFlag set this returns (false, -1) without querying the boot count.
        val (isSystemRebooted, systemBootTimes) = isSystemRebooted(
            context,
            needReport,
            cacheCalibrationRecord,
            isProcessRunningFlag,
            elapsedRealTimeMillis
        )

        val isDeviceProbablyChanged: Boolean
        // After a reboot the wall-clock offset comparison is meaningless, so it reports no change;
        // instead a stored boot count larger than the current positive one marks a probable device
        // change.
        val isTimeProbablyChanged = if (isSystemRebooted) {
            isDeviceProbablyChanged = cacheCalibrationRecord != null
                    && cacheCalibrationRecord.systemBootTimes > systemBootTimes
                    && systemBootTimes > 0
            if (isDeviceProbablyChanged && needReport) {
                RealTimeMonitor.monitorDeviceProbablyChanged(instanceName)
            }
            false
        } else {
            isDeviceProbablyChanged = false
            // Without a record there is nothing to compare, so no change is reported.
            cacheCalibrationRecord?.systemTimeMillis?.let { cacheSystemTime ->
                cacheCalibrationRecord.elapsedRealTimeMillis.let { cacheElapsedTime ->
                    isTimeProbablyChanged(
                        systemTimeMillis,
                        elapsedRealTimeMillis,
                        cacheSystemTime,
                        cacheElapsedTime
                    )
                }
            } ?: false
        }

        // Valid only when external time is enabled and the value exceeds MIN_MILLIS_TIME, which
        // also rejects values given in seconds.
        val isThirdPartyTimeValid = config.enableExternalTimeSource && thirdPartyTime > MIN_MILLIS_TIME
        // Logs only a positive value that is too small while external time is enabled; -1 or 0
        // means the provider had no time and is not treated as an error.
        if (thirdPartyTime > 0 && (!isThirdPartyTimeValid && config.enableExternalTimeSource)) {
            // thirdPartyTime不大于0，表示业务方没获取到 thirdParty 时间，不是 error
            AccountLog.e("RealTimeManager", "Invalid third paty time, please check if this is in milliseconds: $thirdPartyTime")
            if (needReport) {
                RealTimeMonitor.monitorThirdPartyTimeInvalid(instanceName)
            }
        }

        // Computed before any source is chosen, so every return path, including the disabled one,
        // carries the same evidence flag.
        val flag = computeFlag(cacheCalibrationRecord != null, isSystemTimeReliable, isThirdPartyTimeValid, isSystemRebooted, isProcessRunningFlag, isTimeProbablyChanged, isDeviceProbablyChanged)

        // Wraps each result with the cached server time, source and flag, and checks it against
        // the sampled system time for logging and anomaly reporting.
        fun finish(finalTime: Long, timeSource: Int): GetTimeResult {
            val builder = GetTimeResult(finalTime, cacheServerTimeMillis, timeSource, flag, config)

            if (flag != lastFlag) {
                lastFlag = flag
                AccountLog.d(
                    "RealTimeManager",
                    "getCurrentTime finish, result: $finalTime, timeSource: $timeSource， flag: ${Integer.toBinaryString(flag).padStart(8, '0')}"
                )
            }

            // Example: final 10,000,000 vs system 6,000,000 gives diff 4,000,000 > 3,600,000, so a
            // warning is logged and reported when needReport is true.
            val diff = abs(finalTime - systemTimeMillis)
            // 如果超过1小时，则认为是异常情况，needReport 为true时需要上报
            if (diff > ANOMALY_REPORT_THRESHOLD_MS) {
                AccountLog.w("RealTimeManager", "Get time failed. System time: $systemTimeMillis, Calibrated time: $finalTime, diff: $diff")
                if (needReport) {
                    RealTimeMonitor.monitorGetTimeAnomaly(
                        instanceName,
                        finalTime,
                        timeSource,
                        cacheServerTimeMillis,
                        systemTimeMillis,
                        flag,
                        config
                    )
                }
            }

            return builder
        }

        // When disabled a fresh System.currentTimeMillis is returned, not the sampled value,
        // though the flag is still computed.
        if (!config.enableRealTimeManager) {
            return finish(System.currentTimeMillis(), TIME_SOURCE_TIME_BY_SYSTEM_TIME)
        }

        // TIME_SOURCE_TIME_BY_SYSTEM_REFLECT
        var reflectResult: Pair<Long, Int>? = null
        // A reflect result is remembered even when it is null, so the no-record branch below can
        // tell whether reflection was already attempted.
        if (config.enableReflectSystemApi) {
            reflectResult = tryGetSystemTimeViaReflect(config)
        }
        if (reflectResult != null && reflectResult.first > 0) {
            return finish(reflectResult.first, reflectResult.second)
        }

        // TIME_SOURCE_TIME_BY_SYSTEM_TIME
        if (config.enableUseSystemTimeIfOnSync && isSystemTimeReliable) {
            return finish(systemTimeMillis, TIME_SOURCE_TIME_BY_SYSTEM_TIME)
        }

        // 无缓存校准记录时，降级时间计算策略
        if (cacheCalibrationRecord == null) {
            // 缓存为空，直接获取系统时间失败的情况下，再走一次 reflect。
            if (config.enableReflectSystemApiWhenNoRecord && reflectResult == null) {
                // Reflect is retried here only if the first attempt was skipped by config; a null
                // from a failed attempt is not retried.
                reflectResult = tryGetSystemTimeViaReflect(config)
            }
            // Without a record the fallbacks run: reflected time, then the synced system clock if
            // allowed, then valid third-party time, and finally the raw system clock.
            if (reflectResult != null && reflectResult.first > 0) {
                return finish(reflectResult.first, reflectResult.second)
            } else if (config.enableUseSystemTimeIfOnSyncWhenNoRecord && isSystemTimeReliable) {
                return finish(systemTimeMillis, TIME_SOURCE_TIME_BY_SYSTEM_TIME)
            } else if (isThirdPartyTimeValid) {
                return finish(thirdPartyTime, TIME_SOURCE_TIME_BY_THIRD_PARTY)
            } else {
                return finish(systemTimeMillis, TIME_SOURCE_TIME_BY_SYSTEM_TIME)
            }
        }

        // 尝试基于服务器时间和elapsedRealTime的时间差来计算当前时间
        if (!isSystemRebooted) {
            // Server time advanced by boot-relative elapsed time, which ignores wall-clock edits.
            // Example: server 5,000,000 recorded at elapsed 100,000, now elapsed 160,000, result
            // 5,060,000.
            val elapsedDiff = elapsedRealTimeMillis - cacheCalibrationRecord.elapsedRealTimeMillis
            val result = cacheCalibrationRecord.serverTimeMillis + elapsedDiff
            return finish(result, TIME_SOURCE_SERVER_TIME_BY_ELAPSED_REAL_TIME_DIFF)
        }

        // 尝试基于服务器时间和系统时间的时间差来计算当前时间

        // 如果系统时间可靠，则直接返回系统时间
        if (isSystemTimeReliable) {
            // Past a reboot the elapsed diff cannot be used; a network-synced system clock is
            // preferred before third-party time and drift extrapolation.
            return finish(systemTimeMillis, TIME_SOURCE_TIME_BY_SYSTEM_TIME)
        }

        // 系统时间不可靠，如果三方时间有效，则使用三方时间
        if (isThirdPartyTimeValid) {
            return finish(thirdPartyTime, TIME_SOURCE_TIME_BY_THIRD_PARTY)
        }

        // Last resort: server time shifted by how far the wall clock moved since calibration.
        // Example: server 5,000,000, recorded system 4,900,000, now 4,960,000, result 5,060,000;
        // this follows any manual clock change.
        val systemDiff = systemTimeMillis - cacheCalibrationRecord.systemTimeMillis
        val result = cacheCalibrationRecord.serverTimeMillis + systemDiff

        return finish(result, TIME_SOURCE_SERVER_TIME_BY_SYSTEM_TIME_DIFF)
    }

    /**
     * 判断系统时间是否发生可能变更。
     *
     * 如果单纯通过比较前后两次[System.currentTimeMillis]，修改系统时间，然后再调用该方法判断时，会认为时间没发生变化，但实际上已经变化。
     *
     * @param currentSystemTimeMillis 当前系统时间 [System.currentTimeMillis]
     * @param currentElapsedRealTimeMillis 当前时间 [SystemClock.elapsedRealtime]
     * @param systemTimeMillis 记录时系统时间 [System.currentTimeMillis]
     * @param elapsedRealTimeMillis 记录时 [SystemClock.elapsedRealtime]
     */
    private fun isTimeProbablyChanged(
        currentSystemTimeMillis: Long,
        currentElapsedRealTimeMillis: Long,
        systemTimeMillis: Long,
        elapsedRealTimeMillis: Long
    ): Boolean {
        // Both offsets stay constant while the wall clock runs normally. Example: recorded
        // 1,000,000 − 200,000 = 800,000, now 1,500,000 − 600,000 = 900,000; a gap of 100,000 >
        // 60,000 means the clock was probably changed.
        val currentSystemOffset = currentSystemTimeMillis - currentElapsedRealTimeMillis
        val preSystemOffset = systemTimeMillis - elapsedRealTimeMillis
        return abs(currentSystemOffset - preSystemOffset) > TIME_CHANGED_THRESHOLD
    }

    /**
     * 判断系统是否重启过。
     *
     * 会通过获取重启次数和判断和上次更新该功能的记录的elapsedRealTime判断是否重启过，如果获取不到重启次数也会判定为是重启
     *
     * @param context 上下文
     * @param needReport 是否需要上报打点
     * @param cacheCalibrationRecord 已校准过的本机缓存
     * @param isProcessRunningFlag 当前进程是否调用过[calibrateTime]
     * @param currentElapsedRealTimeMillis 当前 [SystemClock.elapsedRealtime]
     */
    private fun isSystemRebooted(
        context: Context,
        needReport: Boolean,
        cacheCalibrationRecord: CalibrationRecord?,
        isProcessRunningFlag: Boolean,
        currentElapsedRealTimeMillis: Long
    ): Pair<Boolean, Int> {
        // 当前进程校准过时间，则不会判断是否重启
        if (isProcessRunningFlag) {
            // The -1 count returned here is only used in the device-change check, which applies
            // only when a reboot is reported.
            return Pair(false, -1)
        }

        val systemBootTimes = SystemInfoManager.getSystemBootTimes(context)

        // Rebooted when there is no record, the boot count is unavailable, the count differs from
        // the recorded one, or elapsedRealtime is below its recorded value.
        val isRebooted = cacheCalibrationRecord == null
                || systemBootTimes == -1 // 系统重启次数获取失败时视为重启
                || (cacheCalibrationRecord.systemBootTimes != systemBootTimes // 系统重启过
                || currentElapsedRealTimeMillis < cacheCalibrationRecord.elapsedRealTimeMillis) // 累计的开机时间比记录时还少，必然是重启过。

        return Pair(isRebooted, systemBootTimes)
    }

    /**
     * Reflects only the in-memory record; before the first getCurrentTime or calibrateTime a
     * record stored on disk is not yet loaded and this returns false.
     */
    fun hasCachedTime(): Boolean {
        return lastCalibrationRecord != null
    }

    /**
     * Both fields are reset by clearCache; no other code here reads them.
     */
    @Volatile
    private var cachedSystemAutoTimeSetting: Boolean = false
    @Volatile
    private var lastGetSystemAutoTimeMillis: Long = 0L

    @Volatile
    private var cachedNetworkTimeClockMethod: Method? = null
    @Throws(NoSuchMethodException::class)
    fun getNetworkTimeClockMethod(): Method {
        if (cachedNetworkTimeClockMethod == null) {
            cachedNetworkTimeClockMethod = SystemClock::class.java.getMethod("currentNetworkTimeClock")
        }
        return cachedNetworkTimeClockMethod!!
    }

    @Volatile
    private var cachedNetworkTimeMethod: Method? = null
    @Throws(NoSuchMethodException::class)
    fun getNetworkTimeMethod(): Method {
        if (cachedNetworkTimeMethod == null) {
            cachedNetworkTimeMethod = SystemClock::class.java.getMethod("currentNetworkTimeMillis")
        }
        return cachedNetworkTimeMethod!!
    }


    /**
     * Combines independent bits with OR; example: record present, system reliable and rebooted
     * gives 1 | 8 | 4 = 13, logged as 00001101.
     */
    private fun computeFlag(
        hasLastCalibrationRecord: Boolean,
        isSystemTimeSyncWithNetwork: Boolean,
        isThirdPartyTimeValid: Boolean,
        isSystemRebooted: Boolean,
        processRunningFlag: Boolean,
        isTimeProbablyChanged: Boolean,
        isDeviceProbablyChanged: Boolean,
    ): Int {
        var flag = 0
        if (hasLastCalibrationRecord) {
            flag = flag or FLAG_HAS_CALIBRATED_TIME
        }
        if (isSystemTimeSyncWithNetwork) {
            flag = flag or FLAG_IS_SYSTEM_TIME_RELIABLE
        }
        if (isThirdPartyTimeValid) {
            flag = flag or FLAG_HAS_THIRD_PARTY_TIME
        }
        if (isSystemRebooted) {
            flag = flag or FLAG_IS_SYSTEM_REBOOTED
        }
        if (processRunningFlag) {
            flag = flag or FLAG_IS_PROCESS_STILL_RUNNING
        }
        if (isTimeProbablyChanged) {
            flag = flag or FLAG_IS_TIME_PROBABLY_CHANGED
        }
        if (isDeviceProbablyChanged) {
            flag = flag or FLAG_IS_DEVICE_PROBABLY_CHANGED
        }
        return flag
    }
}
