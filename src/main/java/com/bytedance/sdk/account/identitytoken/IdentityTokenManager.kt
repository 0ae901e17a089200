/*
 * Keeps one cached identity token for the logged-in account and hands it out either from cache or,
 * on a miss, from a network fetch that all callers share. getIdentityTokenSuspend runs the cache
 * check first and goes to requestIdentityTokenLocked only when that check reports a miss (-10).
 * requestIdentityTokenLocked then reuses the in-flight Deferred or starts a new one through
 * createDeferred in updateScope. Fetched tokens are written to IdentityTokenCacheStorage by
 * handleResponse and reported through monitorGetIdentityToken. Background refreshes start from
 * boot, app foregrounding and stale cache hits, and logout-type account events clear the cache.
 * initialize must run before the listeners work, and initParams supplies the A/B group sent with
 * later requests.
 */
package com.bytedance.sdk.account.identitytoken

import android.os.SystemClock

import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardManager
import com.bytedance.sdk.account.utils.ActivityStack
import com.bytedance.sdk.account.utils.NetworkUtils
import com.bytedance.sdk.account.utils.SensitiveString
import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import com.bytedance.sdk.account.utils.isNullOrBlank
import com.bytedance.sdk.account.utils.isNullOrEmpty
import com.bytedance.sdk.account.utils.toMaskedString
import com.bytedance.sdk.account.utils.toSensitiveString
import com.ss.android.account.TTAccountInit
import com.ss.android.token.TTTokenManager

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * Process-wide singleton. It is also registered as an account event listener, so that event types
 * 1, 2 and 3 clear the cache.
 */
object IdentityTokenManager : BDAccountEventListener {

    private const val TAG = "IdentityTokenManager"

    /**
     * Built on first access from the application context rather than when the object is created,
     * so the account init must be able to supply a context by then.
     */
    internal val bdAccount: IBDAccount by lazy {
        BDAccountDelegateInner.instance(TTAccountInit.getApplicationContext())
    }

    /**
     * Uses the IO dispatcher with a SupervisorJob, so one failing or cancelled child (a fetch or a
     * preload) does not cancel the scope or its siblings. Nothing here cancels the scope, so jobs
     * launched in it outlive the callers that started them.
     */
    internal val updateScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    /**
     * Guards initialize so that listeners are registered at most once, even when calls run
     * concurrently.
     */
    private val isListenerAdded = AtomicBoolean(false)
    /**
     * Serializes reads and writes of currentRequest. It is held only while the Deferred is chosen
     * or created, never while awaiting it.
     */
    internal val requestLock: Mutex by lazy { Mutex() }
    /**
     * A higher number wins: a force-tag request may replace an in-flight normal one, but never the
     * reverse.
     */
    private const val PRIORITY_NORMAL = 0
    private const val PRIORITY_FORCE_GET_TAG = 1

    /**
     * 请求状态：同时记录 Deferred 和它的优先级
     */
    class RequestState(
        val deferred: Deferred<Pair<String?, Int>>,
        val priority: Int = PRIORITY_NORMAL
    )

    /**
     * The Deferred most recently created by createDeferred, written while requestLock is held and
     * volatile so other threads see the latest value. An entry that has completed or been
     * cancelled is treated as absent.
     */
    @Volatile
    private var currentRequest: RequestState? = null

    /**
     * Set whenever getIdentityTokenSuspend runs and whenever a user-driven response is handled.
     */
    @Volatile
    private var hasUserAction: Boolean = false

    /**
     * Read once per request in requestIdentityToken. Null means an empty A/B group is sent.
     */
    @Volatile
    private var extraParams: IdentityTokenExtraParams? = null

    /** 初始化时调用，注入额外参数（如 AB 测试分组） */
    @JvmStatic
    fun initParams(extraConfig: IdentityTokenExtraParams) {
        // Replaces any earlier value. Only requests that start after this call see it.
        extraParams = extraConfig
    }

    fun initialize() {
        // compareAndSet lets exactly one caller through. The foreground listener depends on the
        // config flag at this moment: if the flag is off now, the listener is not registered later
        // even if the flag turns on.
        if (isListenerAdded.compareAndSet(false, true)) {
            bdAccount.addListener(this)
            if (CommonConfigManager.isIdentityTokenEnableForegroundCheck()) {
                addAppStackListener()
            }
        }
    }

    /**
     * 异步获取 Identity Token
     * @param scene 获取场景
     * @param enterFrom 触发来源（如某个内部方法名）
     * @param callback 结果回调，在子线程中调用
     */
    @Deprecated(
        message = "use getIdentityTokenSuspend instead",
        replaceWith = ReplaceWith("getIdentityTokenSuspend")
    )
    @JvmStatic
    fun getIdentityToken(scene: GetIdentityTokenScene, enterFrom: String, callback: IdentityTokenCallback) {
        // Runs the blocking fetch on a pool thread, so the callback also fires on that pool thread
        // and never on the caller's thread.
        ThreadPlus.submitRunnable {
            val result = getIdentityTokenBlocked(scene, enterFrom)
            // A Success yields its token with error code 0, and a Fail yields a null token with
            // its own code. Any other result type gives null and 0.
            val token = (result as? GetIdentityTokenResult.Success)?.identityToken
            val errorCode = (result as? GetIdentityTokenResult.Fail)?.errorCode ?: 0
            callback.onResult(token, errorCode)
        }
    }

    @JvmStatic
    fun getIdentityTokenBlocked(
        scene: GetIdentityTokenScene,
        enterFrom: String
    ): GetIdentityTokenResult {
        // runBlocking holds the calling thread until the cache check and any network fetch have
        // both finished.
        return runBlocking {
            getIdentityTokenSuspend(scene, enterFrom)
        }
    }

    /**
     * 从缓存获取 Identity Token。
     *
     * 与 [getIdentityTokenSuspend] 的区别：
     * - **仅读取缓存**，缓存不可用时直接失败
     * - 不在调用路径上发起网络请求
     * - 以下情况会异步触发拉取新 Token：
     *   1. 缓存可用但 isFromStorage 或 isNeedRefresh = true：返回旧值，异步刷新
     *   2. 缓存未命中：返回 Fail，异步刷新
     *
     * 适用场景：不希望在请求路径上阻塞进行网络调用的调用方；
     *
     * @param scene     获取场景，用于日志/监控打点
     * @param enterFrom 触发来源，用于日志/监控打点
     * @return          成功返回 token；缓存不可用时返回 Fail，并异步触发拉取
     */
    @JvmStatic
    fun getIdentityTokenFromCache(
        scene: GetIdentityTokenScene,
        enterFrom: String
    ): GetIdentityTokenResult {
        // true marks a direct cache read: the read is reported to monitoring, and a miss schedules
        // a forced background fetch.
        return getIdentityTokenFromCacheInternal(scene, enterFrom, true)
    }

    /**
     * @param isDirectGetCache: 由调用方直接获取cache触发(非getIdentityTokenSuspend分支触发)
     */
    private fun getIdentityTokenFromCacheInternal(
        scene: GetIdentityTokenScene,
        enterFrom: String,
        isDirectGetCache: Boolean
    ): GetIdentityTokenResult {
        // Measured on the monotonic clock. It feeds the cache-read duration and, when a fetch is
        // launched from here, that fetch's duration too.
        val getTokenStart = SystemClock.elapsedRealtime()

        // 快速过滤：未初始化直接拒绝
        if (!TTAccountInit.hasInit()) return GetIdentityTokenResult.Fail(-8)
        // 快速过滤：配置关闭判定
        if (!CommonConfigManager.isEnableIdentityToken()) {
            // Reached only after the init check has passed. A disabled feature returns -4 before
            // login is checked, so a logged-out user with the feature off gets -4, not -5.
            return GetIdentityTokenResult.Fail(-4)
        }
        // 快速过滤：账号未登录
        if (!bdAccount.isLogin) return GetIdentityTokenResult.Fail(-5)

        // 判定缓存是否存在且有效
        val cache = IdentityTokenCacheStorage.get()
        // Validity below requires a non-null, unexpired cache with a non-blank token whose uid
        // matches the current account.
        val isExpired = cache?.isExpired == true
        // Logs only. A null or expired cache still flows on to the validity check below, which
        // rejects it.
        if (cache == null || isExpired) {
            AccountLog.i(
                TAG,
                "getIdentityTokenFromCacheInternal, cache is null or expired, " +
                        "cache: $cache scene: $scene, enterFrom: $enterFrom, isDirectGetCache: $isDirectGetCache"
            )
        }
        // An entry written for another account is never valid. For example, a cache uid of 100
        // while userId is 200 makes this false.
        val isUidMatch = cache != null && cache.uid == bdAccount.userId
        val isCacheValid = cache != null && !isExpired && !cache.identityToken.isNullOrBlank() && isUidMatch

        // Covers only the local checks above, not any fetch.
        val duration = SystemClock.elapsedRealtime() - getTokenStart

        // Only direct reads are reported here; when this runs for getIdentityTokenSuspend, the
        // fetch path does the reporting instead. The report runs on a pool thread so that its
        // network-state lookup does not delay the return.
        if (isDirectGetCache) {
            ThreadPlus.submitRunnable {
                monitorGetIdentityTokenFromCacheResult(
                    scene.label,
                    enterFrom,
                    cache,
                    cache?.identityToken,
                    isUidMatch,
                    duration
                )
            }
        }

        // Schedules a refresh without waiting for it. With isForce=true it calls
        // requestIdentityTokenLocked directly, using force-tag for every scene except PRELOAD and
        // skipping the token-SDK init checks in runAutoPreload. With false it goes through
        // runAutoPreload, which always uses normal priority.
        val fallbackFailUpdate = { isForce: Boolean ->
            if (isForce) {
                updateScope.launch {
                    requestIdentityTokenLocked(
                        needForceGetTag = (scene != GetIdentityTokenScene.PRELOAD),
                        enterFrom = enterFrom,
                        triggerScene = scene.label,
                        getTokenStart = getTokenStart,
                        isUserAction = false
                    )
                }
            } else {
                // Appends ",cache_need_refresh" so the refresh can be traced to this path. For
                // example, enterFrom "login" becomes "login,cache_need_refresh".
                runAutoPreload(scene.label, "$enterFrom,cache_need_refresh")
            }
        }

        // 缓存有效，直接返回；若 isFromStorage 或 isNeedRefresh 则异步刷新
        if (scene != GetIdentityTokenScene.RETRY && isCacheValid) {
            // The RETRY scene never takes this branch, so a retry always ends as a miss here even
            // over a valid cache, and through getIdentityTokenSuspend it forces a network fetch.
            AccountLog.i(
                TAG,
                "getIdentityToken, cache valid, scene: $scene, enterFrom: $enterFrom"
            )
            // A usable token flagged as stale is still returned now. The refresh runs in the
            // background and replaces it for later callers.
            if (cache!!.isFromStorage || cache.isNeedRefresh) {
                AccountLog.i(
                    TAG,
                    "getIdentityToken, cache need refresh, scene: $scene, enterFrom: $enterFrom," +
                            " isFromStorage: ${cache.isFromStorage}, cacheWallTime: ${cache.obtainSystemWallTimeMs}," +
                            " cacheElapsedTime: ${cache.obtainSystemBootTimeMs}," +
                            " currentElapsedTime: ${SystemClock.elapsedRealtime()}," +
                            " configRefreshTime: ${CommonConfigManager.getIdentityTokenExpireTimeSeconds()}," +
                            " isDirectGetCache: $isDirectGetCache"
                )
                // The config flag chooses between the forced fetch path and the normal preload
                // path.
                fallbackFailUpdate(CommonConfigManager.isIdentityTokenGetForceTagOnCachePreload())
            }
            // isCacheValid already proved that cache is non-null and its token non-blank, so both
            // !! assertions hold here.
            return GetIdentityTokenResult.Success(
                identityToken = cache.identityToken!!.value,
                isUsedOldToken = true // 返回旧值时才为 true
            )
        }

        // Reached on a true miss, on any invalid entry (expired, blank token or another uid) and
        // on every RETRY call.
        AccountLog.w(
            TAG,
            "getIdentityToken, cache miss, scene: $scene, enterFrom: $enterFrom," +
                    " hasAnyCache: ${cache != null}, cache time: ${cache?.obtainSystemWallTimeMs}," +
                    " isDirectGetCache: $isDirectGetCache"
        )
        // Only direct reads launch a fetch here. getIdentityTokenSuspend runs its own fetch after
        // it sees -10.
        if (isDirectGetCache) {
            fallbackFailUpdate(true)
        }
        // -10 is the only code that getIdentityTokenSuspend treats as "go to the network". Every
        // other failure is returned to its caller unchanged.
        return GetIdentityTokenResult.Fail(-10)
    }

    /**
     * 获取当前设备的 Identity Token。
     *
     * 优先读取缓存，缓存未命中时发起请求并等待结果：
     * - 总开关未开启：返回 Fail(-4)
     *
     * @param scene     获取场景，RETRY 时跳过缓存，非 PRELOAD 时强制携带 Tag
     * @param enterFrom 触发来源，用于日志/监控打点
     * @return          成功返回 token；调用即标记存在用户行为；失败返回 Fail
     */
    suspend fun getIdentityTokenSuspend(
        scene: GetIdentityTokenScene,
        enterFrom: String
    ): GetIdentityTokenResult {
        // Set before any check, so even a call that fails the init filter counts as user activity.
        hasUserAction = true

        // 快速过滤：未初始化直接拒绝
        if (!TTTokenManager.isPreInited() || !AccountTicketGuardManager.hadInitFinish()) {
            AccountLog.w(TAG, "runAutoPreload failed, token SDK not init")
            // This check is stricter than the one on the cache path, because it also requires the
            // token and ticket-guard components to have finished initializing.
            return GetIdentityTokenResult.Fail(-8)
        }
        // Taken after the init check and passed on to the fetch, so the reported fetch duration
        // includes the cache lookup.
        val getTokenStart = SystemClock.elapsedRealtime()
        // false suppresses the cache-read report and the cache-path refresh on a miss, which
        // leaves the fetch below as the only request.
        val cacheResult = getIdentityTokenFromCacheInternal(scene, enterFrom, false)
        // A Success, or any failure other than -10 (for example -5 when logged out), ends here
        // without a network request.
        if (cacheResult is GetIdentityTokenResult.Success ||
            cacheResult is GetIdentityTokenResult.Fail && cacheResult.errorCode != -10
        ) {
            return cacheResult
        }
        // 缓存未命中：直接发起请求

        val triggerScene = scene.label

        return try {
            // isUserAction=true makes handleResponse record the cache write as user-driven.
            // Force-tag applies to every scene except PRELOAD, so such a call can replace an
            // in-flight normal preload.
            val (token, errorCode) = requestIdentityTokenLocked(
                needForceGetTag = (scene != GetIdentityTokenScene.PRELOAD),
                enterFrom = enterFrom,
                triggerScene = triggerScene,
                getTokenStart = getTokenStart,
                isUserAction = true
            )
            // createDeferred has already turned a blank token into null, so a missing or empty
            // token comes out as Fail with the server's error code.
            if (token.isNotNullOrEmpty()) {
                GetIdentityTokenResult.Success(token!!, isUsedOldToken = false)
            } else {
                GetIdentityTokenResult.Fail(errorCode)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine still cancels normally. Every
            // other exception collapses into Fail(-1).
            if (e is CancellationException) {
                throw e
            }
            AccountLog.e(
                TAG,
                "getIdentityToken, requestIdentityTokenLocked throw exception",
                e
            )
            GetIdentityTokenResult.Fail(-1)
        }
    }

    /**
     * 获取或创建请求，并等待其结果。
     *
     * 该函数用于统一“串行 + 复用 + 替换”逻辑：
     * 1. 若当前无进行中的请求，直接启动新请求。
     * 2. 若已有进行中的请求且其优先级不低于本次，则复用该请求结果。
     * 3. 若已有进行中的“普通请求”，但本次是“强制拉取 Tag”，则启动新请求并替换当前请求。
     *
     * @param needForceGetTag 是否强制携带 Tag。
     * @return 请求结果 (token, errorCode)。
     */
    private suspend fun requestIdentityTokenLocked(
        needForceGetTag: Boolean,
        enterFrom: String,
        triggerScene: String,
        getTokenStart: Long,
        isUserAction: Boolean
    ): Pair<String?, Int> = coroutineScope {

        // Example: a preload is in flight (0) and a user call needs force-tag (1); 0 >= 1 is
        // false, so a new request replaces it. In the reverse case (force-tag in flight, normal
        // caller), 1 >= 0 holds and the request is reused.
        val newPriority = if (needForceGetTag) PRIORITY_FORCE_GET_TAG else PRIORITY_NORMAL

        // async inside createDeferred returns at once, so the lock is held only while choosing the
        // request, never across the network call.
        val deferredRequest = requestLock.withLock {
            val curRequest = currentRequest

            // A finished or cancelled Deferred is never reused, so the next miss after a completed
            // fetch starts a fresh one.
            if (curRequest == null || !curRequest.deferred.isActive) {
                AccountLog.i(
                    TAG,
                    "requestIdentityTokenLocked: creating new request, needForceGetTag=$needForceGetTag, " +
                            "curRequest.isCompleted=${curRequest?.deferred?.isCompleted}, " +
                            "curRequest.isCancelled=${curRequest?.deferred?.isCancelled}, " +
                            "curRequest.priority=${curRequest?.priority}"
                )
                // 创建新请求
                createDeferred(needForceGetTag, enterFrom, triggerScene, getTokenStart, isUserAction)
            } else if (curRequest.priority >= newPriority) {
                // 当前请求优先级 >= 新请求，直接复用当前请求结果。
                AccountLog.i(
                    TAG,
                    "requestIdentityTokenLocked: reusing existing request, cur priority=${curRequest.priority}, " +
                            "new priority=$newPriority"
                )
                // Shares the in-flight result, so a normal caller that joins a force-tag request
                // receives a force-tag result.
                curRequest.deferred
            } else {
                // 当前请求优先级 < 新请求，创建新请求取代
                AccountLog.i(
                    TAG,
                    "requestIdentityTokenLocked: create new request because of higher priority, " +
                            "cur priority=${curRequest.priority}, new priority=$newPriority"
                )
                // The older Deferred is not cancelled: callers already awaiting it still get its
                // result, while new callers join this one.
                createDeferred(needForceGetTag, enterFrom, triggerScene, getTokenStart, isUserAction)
            }
        }

        try {
            // The Deferred belongs to updateScope and not to this coroutineScope, so cancelling
            // this caller stops only its wait, not the shared request.
            deferredRequest.await()
        } catch (e: CancellationException) {
            AccountLog.i(TAG, "requestIdentityTokenLocked: request cancelled")
            throw e
        }
    }

    private fun createDeferred(
        needForceGetTag: Boolean,
        enterFrom: String,
        triggerScene: String,
        getTokenStart: Long,
        isUserAction: Boolean
    ): Deferred<Pair<String?, Int>> {
        // async in updateScope starts immediately. Its failures are turned into a Pair by the
        // catch below, so await only throws on cancellation.
        val newRequest = updateScope.async {
            // Read before the fetch starts, so an error report shows the cache as it was when the
            // request began.
            val cacheForError = IdentityTokenCacheStorage.get() // 异常分支上报时使用
            try {
                // Captured at request start, so handleResponse tags the new entry with the account
                // that asked, even if the account changes before the response arrives.
                val curUid = bdAccount.userId
                // Handed to the request manager as the result callback. handleResponse is where a
                // fetched token is written to the cache and reported.
                val onTokenResult = { realResult: IdentityTokenResponse ->
                    handleResponse(
                        triggerScene = triggerScene,
                        enterFrom = enterFrom,
                        needForceGetTag = needForceGetTag,
                        result = realResult,
                        uid = curUid,
                        getTokenStart = getTokenStart,
                        isUserAction = isUserAction
                    )
                }
                // 发起新网络请求
                val response =
                    requestIdentityToken(needForceGetTag, enterFrom, triggerScene, onTokenResult)
                // 提取请求结果
                val result = if (response.identityToken.isNullOrBlank()) {
                    // A blank token becomes null, so callers see Fail with the error code rather
                    // than an empty Success.
                    null
                } else {
                    response.identityToken
                }
                val errorCode = response.errorCode
                AccountLog.i(TAG, "requestIdentityTokenLocked: completed successfully, needForceGetTag=$needForceGetTag")
                Pair(result?.value, errorCode)
            } catch (e: CancellationException) {
                AccountLog.i(TAG, "requestIdentityTokenLocked: cancelled, needForceGetTag=$needForceGetTag")
                throw e
            } catch (e: Exception) {
                AccountLog.e(TAG, "requestIdentityTokenLocked: error, needForceGetTag=$needForceGetTag", e)
                // Reports uid -1 and an empty token to mark a client-side failure. It returns
                // (null, -1) instead of throwing, so every caller sharing this Deferred gets the
                // same failure.
                monitorGetIdentityToken(
                    triggerScene = triggerScene,
                    enterFrom = enterFrom,
                    needForceGetTag = needForceGetTag,
                    errorCode = -1, // token获取未发请求的异常情况
                    errorMsg = e.message.orEmpty(),
                    token = "".toSensitiveString(),
                    logId = "",
                    getTokenStart = getTokenStart,
                    path = "/passport/safe/get_identity_security_token/",
                    uid = -1,
                    oldCache = cacheForError,
                    abTestGroup = "",
                )
                Pair(null, -1) // 客户端异常错误码
            }
        }

        // Written on every creation. Both callers in requestIdentityTokenLocked hold requestLock,
        // which keeps this write consistent with the check made under that lock.
        currentRequest =
            RequestState(newRequest, if (needForceGetTag) PRIORITY_FORCE_GET_TAG else PRIORITY_NORMAL)

        return newRequest
    }

    private fun handleResponse(
        triggerScene: String,
        enterFrom: String,
        needForceGetTag: Boolean,
        result: IdentityTokenResponse,
        uid: Long,
        getTokenStart: Long,
        isUserAction: Boolean = true
    ) {
        val token = result.identityToken
        val errorCode = result.errorCode
        var oldCache: IdentityTokenCache?
        val nowTime = System.currentTimeMillis()
        // Only a non-empty token produces a new entry. A failed response leaves storage untouched
        // and reports the current entry as the old cache.
        val cache = if (!token.isNullOrEmpty()) {
            IdentityTokenCache(
                identityToken = token,
                obtainSystemWallTimeMs = nowTime,
                obtainSystemBootTimeMs = SystemClock.elapsedRealtime(),
                firstRefreshSystemWallTimeMs = nowTime,
                uid = uid,
                enterFrom = enterFrom,
                sourcePath = "/passport/safe/get_identity_security_token/",
                sourceLogId = result.logId,
                sourceAbTestGroup = result.abTestGroup
            )
        } else null
        // set returns the entry it replaced, which is reported as the old cache; isUserAction is
        // passed through to storage.
        oldCache = if (cache != null) IdentityTokenCacheStorage.set(cache, isUserAction) else IdentityTokenCacheStorage.get()

        if (isUserAction) {
            hasUserAction = true
        }

        // The token is logged only in its masked form.
        AccountLog.i(
            TAG,
            "handleResult: triggerScene = $triggerScene, scene = $enterFrom, isUserAction = $isUserAction, " +
                    "errorCode = $errorCode, " +
                    "token = ${token.toMaskedString(16)}"
        )

        // Reported for both success and failure. The result field is 1 only when the token is
        // non-blank.
        monitorGetIdentityToken(
            triggerScene = triggerScene,
            enterFrom = enterFrom,
            needForceGetTag = needForceGetTag,
            errorCode = errorCode,
            errorMsg = result.errorMsg.orEmpty(),
            token = token,
            logId = result.logId,
            getTokenStart = getTokenStart,
            path = "/passport/safe/get_identity_security_token/",
            uid = uid,
            oldCache = oldCache,
            abTestGroup = result.abTestGroup
        )
    }

    private suspend fun requestIdentityToken(
        needForceGetTag: Boolean,
        enterFrom: String,
        triggerScene: String,
        onTokenResult: (IdentityTokenResponse) -> Unit
    ): IdentityTokenResponse {
        // AB 测试分组由 initParams 注入
        val extra = extraParams

        // When initParams was never called, an empty group is sent.
        val abTestGroup = extra?.abTestGroup ?: ""
        AccountLog.i(
            TAG,
            "requestIdentityTokenLocked: abTestGroup=$abTestGroup, needForceGetTag=$needForceGetTag, scene=$enterFrom, triggerScene=$triggerScene"
        )
        // 发起新网络请求
        val response = IdentityTokenRequestManager
            .getToken(needForceGetTag, enterFrom, triggerScene, abTestGroup, onTokenResult)
        AccountLog.i(TAG, "requestIdentityToken: job starts")
        return response
    }

    /**
     * Builds one monitoring event for a direct cache read. It is called on a pool thread from
     * getIdentityTokenFromCacheInternal.
     */
    private fun monitorGetIdentityTokenFromCacheResult(
        triggerScene: String,
        enterFrom: String,
        cache: IdentityTokenCache?,
        token: SensitiveString?,
        isUidMatch: Boolean,
        duration: Long
    ) {
        // This check, which includes expiry and uid match, matches the validity used to return a
        // token.
        val isCacheValid = cache != null && !cache.isExpired
                && !cache.identityToken.isNullOrBlank() && isUidMatch
        AccountMonitor.onEvent(
            "passport_get_identity_token_from_cache",
            JSONObject().apply {
                putOpt("scene", triggerScene)
                putOpt("enter_from", enterFrom)
                putOpt("token", token?.toMaskedString(32) ?: "")
                // has_cache only asks whether a token is present, while cache_valid also requires
                // the entry to be unexpired with a matching uid. For example, an expired entry
                // that holds a token reports has_cache 1 and cache_valid 0.
                putOpt("has_cache", if (cache == null || cache. identityToken.isNullOrBlank()) 0 else 1)
                putOpt("cache_valid", if (isCacheValid) 1 else 0)
                putOpt("cache_expired", if (cache?.isExpired == true) 1 else 0)
                // -1 when the cache is valid, because no request follows. Otherwise it is 1 or 0
                // from the current network state.
                putOpt(
                    "network_available",
                    // 发请求状态才记录网络状态
                    if (isCacheValid) -1 else
                    if (NetworkUtils.isNetworkAvailable(TTAccountInit.getApplicationContext())) 1 else 0
                )
                putOpt("cache_life", cache?.cacheLife ?: -1L) // 缓存存活时间
                putOpt("is_in_foreground", if (ActivityStack.isAppForeground()) 1 else 0)
                putOpt("is_from_storage", if (cache?.isFromStorage == true) 1 else 0)
                putOpt("cache_create_time", cache?.obtainSystemWallTimeMs ?: 0L)
                // Computed as the creation wall time plus the configured seconds times 1000, using
                // the current config value. For example, an entry created at 1,000,000 ms with 600
                // s configured gives 1,600,000; with no cache the value is 0.
                putOpt(
                    "cache_expire_time",
                    cache?.obtainSystemWallTimeMs
                        ?.plus(
                            CommonConfigManager.getIdentityTokenExpireTimeSeconds()
                                .times(1000)
                        ) ?: 0L
                )

                // source_log_id and source_logid carry the same value. Missing fields fall back to
                // an empty string, 0 or -1.
                cache?.sourcePath
                    .let { putOpt("source_path", it ?: "") }
                cache?.sourceLogId
                    .let { putOpt("source_log_id", it ?: "") }
                cache?.sourceLogId
                    .let { putOpt("source_logid", it ?: "") }
                cache?.obtainSystemWallTimeMs
                    .let { putOpt("source_timestamp", it ?: 0L) }
                cache?.sourceAbTestGroup
                    .let { putOpt("source_ab_test_group", it ?: "") }
                cache?.enterFrom
                    .let { putOpt("source_enter_from", it ?: "") }
                cache?.uid
                    .let { putOpt("source_uid", it ?: -1L) }

                putOpt("uid_match", if (isUidMatch) 1 else 0)

                putOpt("duration", duration)
            }
        )
    }

    /**
     * 获取token或者获取token失败的异常上报
     */
    private fun monitorGetIdentityToken(
        triggerScene: String,
        enterFrom: String,

        needForceGetTag: Boolean,
        errorCode: Int,
        errorMsg: String,
        token: SensitiveString?,
        logId: String,

        getTokenStart: Long,
        path: String,
        uid: Long, // token获取未发请求的异常情况为-1
        oldCache: IdentityTokenCache?,

        abTestGroup: String
    ) {
        AccountMonitor.onEvent(
            "passport_get_identity_token",
            JSONObject().apply {
                putOpt("scene", triggerScene)
                putOpt("enter_from", enterFrom)
                // is_retry and need_force_get_tag both carry the same needForceGetTag flag.
                putOpt("is_retry", if (needForceGetTag) 1 else 0)
                putOpt("need_force_get_tag", if (needForceGetTag) 1 else 0)
                putOpt("error_code", errorCode)
                putOpt("error_msg", errorMsg)
                putOpt("token", token.toMaskedString(32))
                // logid and log_id carry the same value.
                putOpt("logid", logId)
                putOpt("log_id", logId)
                putOpt("is_in_foreground", if (ActivityStack.isAppForeground()) 1 else 0)
                // The network state is looked up only when no token was obtained; otherwise the
                // value is -1.
                putOpt(
                    "network_available",
                    // 发请求状态才记录网络状态
                    if (!token.isNullOrBlank()) -1 else
                    if (NetworkUtils.isNetworkAvailable(TTAccountInit.getApplicationContext())) 1 else 0
                )
                putOpt("result", if (!token.isNullOrBlank()) 1 else 0)
                putOpt("duration", SystemClock.elapsedRealtime() - getTokenStart)
                putOpt("path", path)
                putOpt("uid", uid)

                // 旧缓存的信息等
                putOpt("has_cache", if (oldCache != null && oldCache. identityToken.isNotNullOrEmpty()) 1 else 0)
                oldCache?.sourcePath
                    .let { putOpt("source_path", it ?: "") }
                oldCache?.sourceLogId
                    .let { putOpt("source_log_id", it ?: "") }
                oldCache?.sourceLogId
                    .let { putOpt("source_logid", it ?: "") }
                oldCache?.obtainSystemWallTimeMs
                    .let { putOpt("source_timestamp", it ?: 0L) }
                oldCache?.sourceAbTestGroup
                    .let { putOpt("source_ab_test_group", it ?: "") }
                oldCache?.enterFrom
                    .let { putOpt("source_enter_from", it ?: "") }
                oldCache?.uid
                    .let { putOpt("source_uid", it ?: -1L) }

                oldCache?.cacheLife
                    .let { putOpt("cache_life", it ?: -1L) }
                putOpt("ab_test_group", abTestGroup)
            }
        )
    }

    /**
     * 清理 Identity Token 缓存，并上报清理前的缓存信息。
     */
    @JvmStatic
    fun clearCache(enterFrom: String) {
        // Clears storage first, then reports the removed entry as the old cache under the
        // clear_cache scene, with error code 0 and no token.
        val oldCache = IdentityTokenCacheStorage.set(null)
        monitorGetIdentityToken(
            "clear_cache", enterFrom, false, 0, "",
            null, "", 0, "", 0, oldCache, ""
        )
    }

    /**
     * 静默预加载 Identity Token（fire & forget 模式）。
     *
     * - 异步执行，不阻塞当前调用线程
     * - 未初始化、配置关闭或未登录时直接结束
     * - 内部调用 [requestIdentityTokenLocked]，不强制携带 Tag，不计为用户行为
     * - 适用于 App 启动、回到前台等需要提前预热 token 的场景
     * - 失败时不影响主流程，仅记录日志
     *
     * @param triggerScene     触发场景，如 boot, account_sdk_foreground 等
     * @param enterFrom        来源, 如 account_sdk_boot 等
     */
    private fun runAutoPreload(triggerScene: String, enterFrom: String = triggerScene) {
        // The outer try covers only scheduling the launch. Failures inside the coroutine are
        // handled by the inner try.
        try {
            updateScope.launch {
                // Taken on the IO thread after dispatch, so time spent waiting in the queue is not
                // counted.
                val getTokenStart = SystemClock.elapsedRealtime()
                if (!TTAccountInit.hasInit()) {
                    AccountLog.w(TAG, "runAutoPreload failed, account not init")
                    return@launch
                }
                // Repeats the init checks of getIdentityTokenSuspend, because this coroutine runs
                // detached from any caller.
                if (!TTTokenManager.isPreInited() || !AccountTicketGuardManager.hadInitFinish()) {
                    AccountLog.w(TAG, "runAutoPreload failed, token SDK not init")
                    return@launch
                }
                // 快速过滤：配置关闭判定
                if (!CommonConfigManager.isEnableIdentityToken()) {
                    AccountLog.i(TAG, "runAutoPreload failed, identity token disabled")
                    return@launch
                }
                // 快速过滤：账号未登录
                if (!bdAccount.isLogin) {
                    AccountLog.i(TAG, "runAutoPreload failed, not login")
                    return@launch
                }
                // Normal priority means a preload never replaces an in-flight request; any active
                // request's priority is at least 0, so the preload always joins it.
                try {
                    requestIdentityTokenLocked(
                        needForceGetTag = false,
                        enterFrom = enterFrom,
                        triggerScene = triggerScene,
                        getTokenStart = getTokenStart,
                        isUserAction = false
                    )
                } catch (e: Exception) {
                    // CancellationException is also an Exception, so cancellation is logged and
                    // swallowed here as well.
                    AccountLog.e(
                        TAG,
                        "runAutoPreload process: failed, triggerScene: $triggerScene, enterFrom: $enterFrom",
                        e
                    )
                }
            }
        } catch (e: Exception) {
            AccountLog.e(
                TAG,
                "runAutoPreload process: failed, triggerScene: $triggerScene, enterFrom: $enterFrom",
                e
            )
        }
    }

    /**
     * 检测缓存是否需要更新，如果需要且已登录则异步预加载
     */
    private fun checkIntervals(triggerScene: String) {
        // 快速过滤：配置关闭判定
        if (!CommonConfigManager.isEnableIdentityToken()) {
            AccountLog.i(TAG, "checkIntervals, identity token disabled")
            return
        }

        val cache = IdentityTokenCacheStorage.get()
        // A missing cache always counts as needing a refresh. A present entry refreshes only when
        // its isNeedRefresh flag is set; expiry is not checked here.
        val isTokenNeedRefresh = cache == null || cache.isNeedRefresh
        AccountLog.i(
            TAG,
            "checkIntervals, isTokenNeedRefresh: $isTokenNeedRefresh, triggerScene: $triggerScene"
        )

        if (isTokenNeedRefresh) {
            // Login is checked here and again inside runAutoPreload.
            if (bdAccount.isLogin) {
                runAutoPreload(triggerScene)
            }
        }
    }

    private fun addAppStackListener() {
        ActivityStack.registerSwitchListener(activityStackListener)
    }

    /**
     * Registered only by initialize, and only if the foreground check was enabled at that time.
     * Both flags are rechecked on every foreground event, so turning either off stops these
     * refreshes.
     */
    private val activityStackListener = object : ActivityStack.SwitchListener {
        override fun onForeground() {
            if (!CommonConfigManager.isEnableIdentityToken() || !CommonConfigManager.isIdentityTokenEnableForegroundCheck()) {
                return
            }
            val duration = ActivityStack.getDurationFromAppStart()
            val minIntervalFromAppStartMs =
                CommonConfigManager.getIdentityTokenForegroundCheckMinIntervalFromAppStartMs()
            // 仅当 min > 0 时启用过滤；duration < 0（拿不到启动时间）不拦截
            if (minIntervalFromAppStartMs > 0 && duration >= 0 && duration < minIntervalFromAppStartMs) {
                // Example: with a 5000 ms minimum, a duration of 1200 ms aborts, while 6000 ms or
                // -1 proceeds. A minimum of 0 turns the filter off.
                AccountLog.i(
                    TAG,
                    "onForeground, timeFromAppStart too short: $duration ms < $minIntervalFromAppStartMs ms, abort"
                )
                return
            }
            // Continues to the interval check after the warning.
            if (duration < 0) {
                AccountLog.w(
                    TAG,
                    "onForeground, timeFromAppStart <= 0, minIntervalFromAppStartMs: $minIntervalFromAppStartMs ms"
                )
            }
            checkIntervals("account_sdk_foreground")
        }
    }

    /**
     * 拦截器从响应中拿到 token 时，写入缓存并上报，记录 token 的来源
     */
    internal fun handleInterceptorIdentityTokenResponse(
        identityToken: String,
        enterFrom: String,
        getTokenStart: Long,
        path: String,
        logId: String
    ) {
        // The current uid is stamped on the entry, so later cache checks accept it only for this
        // account.
        val curUid = bdAccount.userId
        AccountLog.i(
            TAG,
            "updateIdentityToken, enterFrom: $enterFrom, tokenLen: ${identityToken.length}, getTokenStart: $getTokenStart," +
                    " path: $path, logId: $logId, uid: $curUid"
        )
        val sensitiveToken = identityToken.toSensitiveString()
        // An entry taken from another request's response. The A/B group is left empty, and the
        // creation and first-refresh times are both set to now.
        val cache = IdentityTokenCache(
            identityToken = sensitiveToken,
            obtainSystemWallTimeMs = System.currentTimeMillis(),
            obtainSystemBootTimeMs = SystemClock.elapsedRealtime(),
            firstRefreshSystemWallTimeMs = System.currentTimeMillis(), // 此处默认当前时间
            uid = curUid,
            enterFrom = enterFrom,
            sourcePath = path,
            sourceLogId = logId,
            sourceAbTestGroup = ""
        )

        // false means this write is not counted as user activity. The replaced entry is reported
        // under server_push with error code 0.
        val oldCache = IdentityTokenCacheStorage.set(cache, false)
        monitorGetIdentityToken(
            "server_push", enterFrom, false, 0, "",
            sensitiveToken, logId, getTokenStart, path, curUid, oldCache, ""
        )
    }

    /**
     * 处理预期内携带token，但解析不到token, triggerScene取 server_push
     * @param enterFrom 触发来源
     * @param getTokenStart 记录用
     * @param path 记录的请求的地址
     * @param logId 请求的logid
     */
    internal fun handleIdentityTokenNotFound(
        enterFrom: String,
        getTokenStart: Long,
        path: String,
        logId: String
    ) {
        AccountLog.w(
            TAG,
            "IdentityToken not found when expected, enterFrom: $enterFrom, getTokenStart: $getTokenStart," +
                    " path: $path, logId: $logId"
        )

        // The cache is only read here, never cleared, so a missing header keeps the current token.
        // The event is reported with -12 and uid -1.
        val oldCache = IdentityTokenCacheStorage.get()
        // 记录的时候选择保留
        monitorGetIdentityToken(
            "server_push", enterFrom, false, -12,
            "IdentityToken expected but header not found", null, logId, getTokenStart, path, -1, oldCache, ""
        )
    }

    /** 监听器处理 */
    override fun onReceiveAccountEvent(event: BDAccountEvent?) {
        // A null event is ignored.
        if (event == null) return
        when (event.type) {
            // 登出相关事件类型
            1, 2, 3 -> {
                AccountLog.i(TAG, "Logout, clear token")
                // Clears the cache and reports the cleared entry through clearCache.
                clearCache(enterFrom = "account_sdk_logout")
            }
        }
    }

    /**
     * 启动时执行一次 token 预加载请求
     */
    fun sendBootRequest() {
        // A boot preload needs both the feature flag and the boot-refresh flag. It runs detached
        // at normal priority.
        if (!CommonConfigManager.isEnableIdentityToken()) {
            AccountLog.i(TAG, "refreshIdentityTokenOnBoot, disabled")
            return
        }
        val isBootRefreshEnabled = CommonConfigManager.isIdentityTokenEnableBootRefresh()
        if (isBootRefreshEnabled) {
            AccountLog.i(TAG, "refreshIdentityTokenOnBoot, enabled")
            runAutoPreload(triggerScene = "boot", enterFrom = "account_sdk_boot")
        }
    }

}
