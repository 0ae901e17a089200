/*
 * Implements the IBadger entry point in two stages. init stores the host's context, network
 * interface and getter lambdas, then marks the object initialized. initCore later loads the native
 * library on demand and pushes configuration into it. Most feature calls (reports, challenges,
 * feature updates, server time) pass through initCore first, then send numbered requests through
 * NativeInvoker and read result slots back. initLock guards both stages, and volatile flags let
 * callers skip the lock once a stage is done. Values the host supplies are either cached at init
 * or fetched from their provider on each read, chosen by BadgerConfig.enableBadgerInitOpt.
 */
package com.bytedance.badger

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.bytedance.badger.collect.impl.api.BadgerCollectApi
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.config.BadgerDefaultConfig
import com.bytedance.badger.data.BadgerExtraParams
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.BadgerUpdateInfo
import com.bytedance.badger.data.BadgerUserAction
import com.bytedance.badger.data.DtraitComposeResult
import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.devicefp1.DeviceFp1Task
import com.bytedance.badger.event.EventRecorder
import com.bytedance.badger.module.BadgerModuleBase
import com.bytedance.badger.module.ExternalModuleRegistry
import com.bytedance.badger.module.ModuleRegistry
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.network.BadgerNetworkHandler
import com.bytedance.badger.network.CustomReportHandler
import com.bytedance.badger.network.IBadgerLoginHandler
import com.bytedance.badger.network.IBadgerNetRequest
import com.bytedance.badger.network.IPAddressInfo
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.tlv.NativeInvoker
import com.bytedance.badger.tlv.RequestBuilder
import com.bytedance.badger.tlv.StringVal
import com.bytedance.badger.utils.AppContextBridge
import com.bytedance.badger.utils.BadgerException
import com.bytedance.badger.utils.PeriodicReportHandler
import com.bytedance.mira.plugin.hook.flipped.Flipped
import org.json.JSONObject

class BadgerCore : IBadger {
    /**
     * Becomes true only after the native library has loaded and every setup request in initCore
     * has succeeded; nothing sets it back to false.
     */
    @Volatile
    private var isCoreInitialized = false
    /**
     * Set once inside init while initLock is held; context and netRequestInterface throw until it
     * is true.
     */
    @Volatile
    override var isInitialized = false
        private set
    /**
     * Holds listeners added before init; they run once inside init under initLock, and this list
     * is only touched while that lock is held.
     */
    private val initListeners = mutableListOf<() -> Unit>()

    /**
     * True as soon as System.loadLibrary succeeds, even if the later setup requests in initCore
     * fail; getObfString checks only this flag.
     */
    @Volatile
    private var isInitNativeLib = false

    /**
     * The fConfig value last sent to native, so updateConfig can skip resending an unchanged
     * value.
     */
    @Volatile
    private var fConfig: String ?= null
    /**
     * Shared by init, addInitListener and initCore, so the two init stages and listener
     * registration never interleave.
     */
    private val initLock = Object()

    /**
     * Filled once at init when enableBadgerInitOpt is off; the matching provider field below is
     * used when it is on.
     */
    @Volatile
    private var cachedBadgerExtraParams: BadgerExtraParams? = null
    @Volatile
    private var cachedRequestHeaderTag: Pair<String, String>? = null
    @Volatile
    private var badgerExtraParamsProvider: (() -> BadgerExtraParams?)? = null
    @Volatile
    private var requestHeaderTagProvider: (() -> Pair<String, String>?)? = null

    /**
     * lateinit, so reading isAppInForeground before init throws
     * UninitializedPropertyAccessException instead of returning a default.
     */
    @Volatile
    private lateinit var isAppInForegroundGetter: () -> Boolean
    @Volatile
    private lateinit var isLoginGetter: () -> Boolean
    /**
     * Holds a provider only while the core is not yet up; initCore forwards it to native once the
     * library is loaded.
     */
    @Volatile
    private var serverTSV2Provider: (() -> Any?)? = null

    @Volatile
    private lateinit var applicationContext: Context

    /**
     * Scene id of the latest updateFeatures call, or -1 if there has been none. It is set before
     * the native request runs, so it changes even if that request throws.
     */
    @Volatile
    var lastUpdateScene: Int = -1
        private set

    /**
     * Returns -1 when Badger is disabled. Throws when init has not run or initCore fails.
     * Otherwise it returns 0 or -1 depending on whether the native send succeeded, and the
     * callback is reached through NativeUpdateCallbackAdapter.
     */
    fun addSceneCompletionCallback(sceneId: Int, callback: (BadgerUpdateInfo) -> Unit): Int {
        if (!BadgerConfig.enableBadger) {
            BadgerLog.warn(TAG, "Badger not enabled")
            return -1
        }
        if (!isInitialized) {
            throw IllegalStateException("Badger not initialized")
        }
        if (!initCore()) {
            throw BadgerException("BadgerCore not initialized", -1001)
        }
        val adapter = NativeUpdateCallbackAdapter(callback)
        val request = RequestBuilder(210720606)
        request.putInt(sceneId)
        val result = request.send(adapter)
        return if (result.isSuccess()) 0 else -1
    }
    /**
     * Sends the scene and timeout in one native request and maps eight int slots into the result.
     * Slots 1 and 2 count as true only when they equal 1, and a missing timeout slot echoes the
     * timeoutMs passed in.
     */
    fun composeDtrait(sceneId: Int, timeoutMs: Int): DtraitComposeResult {
        val nativeResult = NativeInvoker.request(1170547622) {
            putInt(sceneId)
            putInt(timeoutMs)
        }

        // Missing slots fall back to these defaults, so a short native result still yields a
        // result object with -1 as ret.
        return DtraitComposeResult(
            ret = nativeResult.getInt(0, -1),
            lowSuccess = nativeResult.getInt(1, 0) == 1,
            highSuccess = nativeResult.getInt(2, 0) == 1,
            factorCount = nativeResult.getInt(3, 0),
            totalFeatureCount = nativeResult.getInt(4, 0),
            collectedFeatureCount = nativeResult.getInt(5, 0),
            timeoutMs = nativeResult.getInt(6, timeoutMs),
            costMs = nativeResult.getInt(7, 0),
            message = nativeResult.getMessage()
        )
    }
    /**
     * Forwards straight to CustomReportHandler; this class does no init or enable checks here.
     */
    override fun doBadgerReport(sceneId: Int, reportMode: ReportMode, callback: ReportCallback) {
        CustomReportHandler.report(sceneId, reportMode, callback, false)
    }
    /**
     * Runs four stages in order: precheck (foreground and initCore), device id push, challenge
     * generation, then the native report request. Every failure is turned into a
     * BadgerReport.failure whose message starts with "get_report#" and a stage tag, so this method
     * does not throw for those stages. For example, a backgrounded app with background reporting
     * off gets errorCode -1104 and a "get_report#precheck_failed:" message. Durations are measured
     * from entry; only the disabled and not-initialized returns omit them.
     */
    fun getBadgerReport(req: BadgerRequest, ignoreCheckForeground: Boolean = false): BadgerReport {
        val startNs = System.nanoTime()
        if (!BadgerConfig.enableBadger) {
            BadgerLog.warn(TAG, "Badger not enabled")
            return BadgerReport.failure(
                errorCode = -1002,
                errorMessage = "get_report#switch_off"
            )
        }
        if (!isInitialized) {
            return BadgerReport.failure(
                errorCode = -1001,
                errorMessage = "get_report#not_init"
            )
        }

        try {
            // ignoreCheckForeground skips only the foreground test; initCore must still succeed.
            checkReadyForReportAndThrow(ignoreCheckForeground)
        } catch (e: BadgerException) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = e.errorCode,
                errorMessage = "get_report#precheck_failed:${e.errorMessage}",
                durationNs = cost
            )
        } catch (e: Throwable) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = -1204,
                errorMessage = "get_report#precheck_exception:${e::class.java.simpleName}",
                durationNs = cost
            )
        }

        // Pushes the device id to native before the challenge is built; updateFeatures sends the
        // same request.
        try {
            NativeInvoker.request(1647407555) {
                putString(req.deviceId)
            }
        } catch (e: Throwable) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = -1204,
                errorMessage = "get_report#update_device_info_exception:${e::class.java.simpleName}",
                durationNs = cost
            )
        }

        // A BadgerException from genChallenge keeps its own error code. Any other throwable maps
        // to -1204.
        val challenge = try {
            genChallenge(req.challengeKey, req.timestamp)
        } catch (e: BadgerException) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = e.errorCode,
                errorMessage = "get_report#challenge_failed:${e.errorMessage}",
                durationNs = cost
            )
        } catch (e: Throwable) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = -1204,
                errorMessage = "get_report#challenge_exception:${e::class.java.simpleName}",
                durationNs = cost
            )
        }

        // The challenge is sent together with the key and timestamp it was derived from, plus the
        // scene, device id and trigger path.
        val result = try {
            NativeInvoker.request(694703758) {
                putString(challenge)
                putString(req.challengeKey)
                putLong(req.timestamp)
                putInt(req.sceneId)
                putString(req.deviceId)
                putString(req.triggerPath)
            }
        } catch (e: Throwable) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = -1204,
                errorMessage = "get_report#native_exception:${e::class.java.simpleName}",
                durationNs = cost
            )
        }

        // A native failure keeps the native result code rather than one of the fixed -1xxx codes.
        if (!result.isSuccess()) {
            val cost = System.nanoTime() - startNs
            return BadgerReport.failure(
                errorCode = result.getResultCode(),
                errorMessage = "get_report#native_failed:${result.getMessage()}",
                durationNs = cost
            )
        }

        // Result slots: 1 is the full flag (1 means true), 2 is the report payload.
        val durationNs = System.nanoTime() - startNs
        val report = BadgerReport(
            payload = result.getString(2),
            errorCode = result.getResultCode(),
            isFull = result.getInt(1) == 1,
            durationNs = durationNs,
            errorMessage = result.getMessage()
        )
        return report
    }
    /**
     * Errors from the periodic handler are logged and swallowed, so callers never see them.
     */
    override fun notifyUserAction(action: BadgerUserAction) {
        BadgerLog.info("BadgerGlobalUserActionHandler", "handle - action: $action")
        try {
            PeriodicReportHandler.submitUserAction(action)
        } catch (e: Throwable) {
            BadgerLog.error("BadgerGlobalUserActionHandler", "handle - unexpected error", e)
        }
    }
    /**
     * Every read makes a fresh native request and makes no initCore call first.
     */
    val lastCollectError: String
        get() = NativeInvoker.request(622132386).getString()
    /**
     * Returns a new listener on each read, or null when the FIRST_START_DID_EMPTY code is among
     * the disabled compensation types.
     */
    val didListener: BadgerDidListener?
        get() = if (BadgerConfig.disableCompensationTypes.contains(CompensateReason.FIRST_START_DID_EMPTY.code)) {
            null
        } else {
            BadgerDidListenerImpl(this)
        }
    /**
     * Returns the application context stored by init, not the context the caller passed in.
     */
    override val context: Context
        get() {
            if (!isInitialized) {
                throw IllegalStateException("Badger not initialized")
            }
            return applicationContext
        }
    override val netRequestInterface: IBadgerNetRequest
        get() {
            if (!isInitialized) {
                throw IllegalStateException("Badger not initialized")
            }
            return netRequest
        }
    /**
     * Needs no init check, unlike context and netRequestInterface.
     */
    override val loginHandler: IBadgerLoginHandler
        get() = BadgerNetworkHandler
    @Volatile
    private lateinit var netRequest: IBadgerNetRequest
    /**
     * Calls the host getter on every read; before init the lateinit getter throws.
     */
    val deviceId: String
        get() = deviceIdGetter()
    @Volatile
    internal lateinit var deviceIdGetter: () -> String
    @Volatile
    private lateinit var publicIpAddressListGetter: () -> IPAddressInfo
    /**
     * Reads the flag at call time. With enableBadgerInitOpt on, the provider runs on each read and
     * yields null if none was given; otherwise the value computed once at init is returned. init
     * fills only the field matching the flag it saw, so the other field stays null.
     */
    val badgerExtraParams: BadgerExtraParams?
        get() = if (BadgerConfig.enableBadgerInitOpt) {
            badgerExtraParamsProvider?.invoke()
        } else {
            cachedBadgerExtraParams
        }
    val requestHeaderTag: Pair<String, String>?
        get() = if (BadgerConfig.enableBadgerInitOpt) {
            requestHeaderTagProvider?.invoke()
        } else {
            cachedRequestHeaderTag
        }
    val publicIpAddressInfo: IPAddressInfo
        get() = publicIpAddressListGetter()
    val isLogin: Boolean
        get() = isLoginGetter()
    val isAppInForeground: Boolean
        get() = isAppInForegroundGetter()
    /**
     * Falls back to an empty map when ReportManager has no headers for the path.
     */
    override fun getReportHeader(path: String?): Map<String, String> {
        return ReportManager.buildHeaders(path) ?: emptyMap()
    }
    /**
     * Returns false only for IllegalArgumentException from the registry; other exceptions reach
     * the caller.
     */
    override fun registerBadgerModule(
        featureId: Int,
        badgerModule: BadgerModuleBase
    ): Boolean {
        return try {
            ExternalModuleRegistry.registerExternalProvider(featureId, badgerModule)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
    /**
     * Double-checked: a repeat call returns true without reading the new params. Fields are
     * assigned before isInitialized is set, then listeners run, and collect init runs last, all
     * under initLock. Every path returns true.
     */
    override fun init(initParams: BadgerInitParams): Boolean {
        if (isInitialized) {
            return true
        }
        synchronized(initLock) {
            if (isInitialized) {
                return true
            }
            applicationContext = initParams.context.applicationContext
            AppContextBridge.init(initParams.context.applicationContext)
            netRequest = initParams.netRequestInterface
            deviceIdGetter = initParams.deviceIdGetter
            publicIpAddressListGetter = initParams.publicIpAddressListGetter
            if (BadgerConfig.enableBadgerInitOpt) {
                badgerExtraParamsProvider = initParams.extraParamsProvider
            } else {
                cachedBadgerExtraParams = initParams.extraParamsProvider?.invoke()
            }
            isLoginGetter = initParams.isLoginGetter
            isAppInForegroundGetter = initParams.isAppInForegroundGetter
            if (BadgerConfig.enableBadgerInitOpt) {
                requestHeaderTagProvider = initParams.requestTagHeaderProvider
            } else {
                cachedRequestHeaderTag = initParams.requestTagHeaderProvider?.invoke()
            }
            initParams.logger?.let {
                BadgerLog.setLogger(it)
            }
            // Set before listeners run, so a listener that reads context or netRequestInterface
            // does not hit the not-initialized exception.
            isInitialized = true

            // Each listener runs in its own try, so one failing listener does not stop the rest or
            // abort init.
            initListeners.forEach {
                try {
                    it.invoke()
                } catch (e: Throwable) {
                    BadgerLog.error(TAG, "Failed to call init listener: ${e.message}", e)
                }
            }
            initBadgerCollect(applicationContext, initParams.appId)
            return true
        }
    }
    /**
     * BadgerConfig is always updated. fConfig is pushed to native only when the core is up and the
     * value differs from the last one sent; before that, initCore sends whatever value is current.
     */
    override fun updateConfig(config: JSONObject?) {
        BadgerConfig.updateConfig(config)
        val newFConfig = BadgerConfig.fConfig
        if (isCoreInitialized && newFConfig != fConfig) {
            fConfig = newFConfig
            NativeInvoker.request(1479127886) {
                putString(newFConfig)
            }
        }
    }
    override fun updateReport(scene: String) {
        ReportManager.updateReport(scene)
    }
    override fun recordEvent(
        eventName: EventReportEnum,
        key: String,
        value: Any?
    ) {
        recordEvent(eventName, mapOf(key to value))
    }
    override fun recordEvent(eventName: EventReportEnum, values: Map<String, Any?>) {
        EventRecorder.recordEvent(eventName, values)
    }
    override fun setDefaultConfig(defaultConfig: BadgerDefaultConfig) {
        BadgerConfig.setDefaultConfig(defaultConfig)
    }
    /**
     * Silently does nothing when initCore cannot bring the core up.
     */
    override fun setServerTS(timestamp: String) {
        if (!initCore()) {
            return
        }
        NativeInvoker.request(2110929677) {
            putString(timestamp)
        }
    }
    /**
     * Dropped when server time v2 is disabled. It goes straight to native if the core is up;
     * otherwise it is stored for initCore, and only the last stored provider is kept.
     */
    override fun setServerTSV2Provider(provider: () -> Long) {
        if (!BadgerConfig.enableServerTimeV2) {
            return
        }
        if (isCoreInitialized) {
            NativeInvoker.request(1167432301, provider)
            return
        }
        serverTSV2Provider = provider
    }
    override fun startBootReport() {
        try {
            PeriodicReportHandler.startPeriodicReport()
        } catch (e: Throwable) {
            BadgerLog.error(TAG, "startBootReport - unexpected error", e)
        }
    }
    /**
     * Debug logs get only the throwable's message appended. Levels other than debug, warn and
     * error, such as Log.VERBOSE, go to info.
     */
    override fun log(level: Int, tag: String, msg: String, tr: Throwable?) {
        when (level) {
            Log.DEBUG -> {
                BadgerLog.debug(tag, msg + if (tr == null) "" else " ${tr.message}")
            }
            Log.WARN -> BadgerLog.warn(tag, msg, tr)
            Log.ERROR -> BadgerLog.error(tag, msg, tr)
            else -> BadgerLog.info(tag, msg, tr)
        }
    }
    /**
     * Runs the listener synchronously on the calling thread if init is done. The re-check under
     * initLock covers init finishing between the first check and taking the lock, so the listener
     * is neither queued late nor lost.
     */
    override fun addInitListener(listener: () -> Unit) {
        if (isInitialized) {
            listener()
        } else {
            synchronized(initLock) {
                if (!isInitialized) {
                    initListeners += listener
                } else {
                    listener()
                }
            }
        }
    }

    /**
     * The foreground test is skipped when ignoreForeground is set or background reporting is
     * enabled. Failures throw -1104 for background and -1001 when initCore fails.
     */
    fun checkReadyForReportAndThrow(ignoreForeground: Boolean = false) {
        if (!ignoreForeground && !BadgerConfig.badgerEnableBackgroundReport && !isAppInForeground) {
            BadgerLog.warn(TAG, "Badger not in foreground")
            throw BadgerException("Badger not in foreground", -1104)
        }
        if (!initCore()) {
            throw BadgerException("BadgerCore init failed", -1001)
        }
    }

    /**
     * Runs the task on CustomReportHandler's collection executor rather than on the caller's
     * thread.
     */
    fun executeDtraitTask(task: Runnable) {
        CustomReportHandler.collectionExecutor.execute(task)
    }

    /**
     * Concatenates the key with the decimal timestamp, encodes it as UTF-8 and sends the bytes to
     * native. The returned int is reinterpreted as unsigned, so key "ab" with timestamp 123 sends
     * "ab123", and a native result of -1 yields "4294967295".
     */
    fun genChallenge(challengeKey: String, timestamp: Long): String {
        if (!initCore()) {
            throw BadgerException("BadgerCore not initialized", -1001)
        }
        val source = challengeKey + timestamp.toString()
        val bytes = source.toByteArray(Charsets.UTF_8)
        return NativeInvoker.request(2072774977) {
            putBytes(bytes)
        }.getInt().toUInt().toString()
    }

    /**
     * Drops null-valued entries so the monitor gets a non-null map; {"a" to 1, "b" to null} is
     * sent as {"a" to 1}.
     */
    fun monitorDtrait(
        event: String,
        params: Map<String, Any?>
    ) {
        val filtered = params.filterValues { it != null }.mapValues { (_, value) -> value!! }
        BadgerMonitor.sendEvent(event, filtered)
    }

    /**
     * Returns -1 when disabled. Throws IllegalStateException before init and BadgerException from
     * the precheck. Otherwise it pushes the device id, records the scene and returns the native
     * int result.
     */
    fun updateFeatures(
        req: BadgerRequest,
        waitTimeMs: Int,
        ignoreForeground: Boolean = false
    ): Int {
        if (!BadgerConfig.enableBadger) {
            BadgerLog.warn(TAG, "Badger not enabled")
            return -1
        }
        if (!isInitialized) {
            throw IllegalStateException("Badger not initialized")
        }
        checkReadyForReportAndThrow(ignoreForeground)
        NativeInvoker.request(1647407555) {
            putString(req.deviceId)
        }
        lastUpdateScene = req.sceneId
        return NativeInvoker.request(1839164885) {
            putString(req.challengeKey)
            putLong(req.timestamp)
            putInt(req.sceneId)
            putString(req.deviceId)
            putString(req.triggerPath)
            putInt(waitTimeMs)
        }.getInt()
    }

    /**
     * Returns false before init (with an error log) or when Badger is disabled, and is
     * double-checked under initLock. Any failure returns false without setting isCoreInitialized,
     * so the next call retries the whole sequence.
     */
    fun initCore(): Boolean {
        if (!isInitialized) {
            BadgerLog.error(TAG, "initCore called before badger init")
            return false
        }
        if (isCoreInitialized) {
            return true
        }
        if (!BadgerConfig.enableBadger) {
            return false
        }
        synchronized(initLock) {
            if (isCoreInitialized) {
                return true
            }
            try {
                val startLoadLibraryTime = SystemClock.elapsedRealtime()
                System.loadLibrary("bdbadger")
                // Records the library load time in milliseconds from the monotonic elapsedRealtime
                // clock.
                BadgerMonitor.setLoadNativeTime(SystemClock.elapsedRealtime() - startLoadLibraryTime)
                isInitNativeLib = true
                // Exceptions from the DeviceFp1 prefetch are ignored so they cannot fail core
                // init; Errors still reach the outer catch.
                if (BadgerConfig.deviceFp1EnableResultCache) {
                    try {
                        DeviceFp1Task.instance.fetchDeviceFp1(
                            context,
                            PreloadResultListener()
                        )
                    } catch (e: Exception) { }
                }
            } catch (e: UnsatisfiedLinkError) {
                BadgerLog.error(TAG, "Failed to load library: ${e.message}", e)
                return false
            } catch (e: Throwable) {
                BadgerLog.error(TAG, "Failed to load library, unknown error: ${e.message}", e)
                return false
            }
            BadgerLog.info(TAG, "load library success")
            try {
                // Entries that do not parse as ints are dropped, so ["3", "x", "7"] is sent as [3,
                // 7].
                val disabledFeaturesArray = BadgerConfig.disabledFeatures
                    .mapNotNull { it.toIntOrNull() }
                    .toIntArray()
                NativeInvoker.request(1400710433) {
                    appendList(disabledFeaturesArray.toList())
                }
                // Sends an empty path when local storage is disabled.
                val rootPath = if (BadgerConfig.badgerEnableLocalStorage) {
                    context.dataDir.absolutePath
                } else {
                    ""
                }
                NativeInvoker.request(1753941038) {
                    putString(rootPath)
                }
                // Records the value sent, so updateConfig resends only later changes.
                val currentFConfig = BadgerConfig.fConfig
                fConfig = currentFConfig
                NativeInvoker.request(1479127886) {
                    putString(currentFConfig)
                }
                // Forwards a provider that setServerTSV2Provider stored before the core was up.
                serverTSV2Provider?.let { provider ->
                    NativeInvoker.request(1167432301, provider)
                }
                ModuleRegistry.registerModules()
            } catch (e: Throwable) {
                BadgerLog.error(TAG, "Failed to init core: ${e.message}", e)
                return false
            }
            // A failure here is only logged and core init still completes; false is returned only
            // if the logging call itself throws.
            try {
                Flipped.invokeHiddenApiRestrictions()
            } catch (e: Throwable) {
                try {
                    BadgerLog.error(
                        TAG,
                        "Failed to invokeHiddenApiRestrictions: ${e.message}",
                        e
                    )
                } catch (e: Throwable) {
                    BadgerLog.error(TAG, "Failed to init core: ${e.message}", e)
                    return false
                }
            }
            isCoreInitialized = true
            return true
        }
    }
    /**
     * Builds the collect API with this core as network and common-config source; init calls it
     * after listeners have run.
     */
    private fun initBadgerCollect(context: Context, appId: Int) {
        val networkApi = NetworkApiImpl(this)
        BadgerCollectApi.init(
            BadgerCollectApi.Builder(
                context,
                appId, BadgerConfig.mobileChannelId, networkApi
            )
                .commonConfig(CommonConfigImpl(this))
                .setLogger(BadgerLoggerImpl())
                .build()
        )
    }
    companion object {
        private const val TAG = "BadgerCore"

        /**
         * The core the service locator serves for IBadger (the one the Badger facade forwards to),
         * looked up on first access, so every caller shares one instance.
         */
        val instance: BadgerCore by lazy(BadgerCoreProvider)

        /**
         * Returns an empty string until the native library is loaded. It does not call initCore,
         * so it never triggers loading.
         */
        fun getObfString(key: Long): String {
            if (!instance.isInitNativeLib) {
                return ""
            }
            return NativeInvoker.request(1718096667) {
                putLong(key)
            }.getString()
        }
    }
}
