/*
 * Keeps one visitor session id per realAid and drives its lifecycle. init restores the id from
 * SharedPreferences, registers this object as an account listener and a token processor, then
 * starts a beat. login fetches a new id through VisitorLoginJob and starts polling, where a
 * main-looper Handler reposts a token beat at the configured interval while no account user is
 * logged in. A beat that fails with detail error code 1 clears the session, stops polling and logs
 * in again. Each save or clear bumps a counter that is passed to the config's status listener.
 */
package com.bytedance.sdk.account.visitor

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.visitor.job.VisitorLoginJob
import com.bytedance.sdk.account.visitor.job.VisitorUserTokenJob
import com.bytedance.sdk.account.visitor.response.VisitorLoginResponse
import com.bytedance.sdk.account.visitor.response.VisitorUserTokenResponse
import com.ss.android.account.TTAccountInit
import com.ss.android.account.model2.BDAccountPlatformEntity
import com.ss.android.token.TTTokenManager

import org.json.JSONException
import org.json.JSONObject

/**
 * 游客串联业务逻辑实现：登录、session 存储、token 心跳、续登。
 *
 * 管理单个游客应用（由 realAid 标识）的全部游客串联生命周期。
 */
class VisitorSessionServiceImpl(val realAid: Int) : IVisitorSessionService,
    BDAccountEventListener {
    /**
     * Null until init; while it is null, getWhiteHostSet returns an empty set and schedulePoll
     * falls back to 30 minutes.
     */
    private var config: VisitorSessionConfig? = null

    /**
     * Read at construction, so TTAccountInit must already hold a config when this object is
     * created.
     */
    private val context: Context = TTAccountInit.getConfig().applicationContext
    /**
     * One file is shared by every realAid, and each key is prefixed with it: realAid 1234 uses
     * "1234_visitor_session_id".
     */
    private val sp: SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** session 变化次数，用于通知监听器。 */
    @Volatile
    private var visitorSessionIdChangedCount = 0

    /**
     * Created lazily on the main looper by schedulePoll or by a delayed beat, so both share one
     * queue and stopPolling also cancels a pending delayed beat.
     */
    @Volatile
    private var handler: Handler? = null

    /**
     * Set just before the login job starts and reset in both callbacks, so a second login() call
     * while a request is in flight returns early.
     */
    @Volatile
    private var isDoingLogin = false

    /**
     * Set inside the beat task and cleared in both callbacks; a beat that runs while another is in
     * flight returns early and never calls its isValidCallback.
     */
    @Volatile
    private var isDoingTokenBeat = false

    /**
     * Read by VisitorTokenProcessor for each outgoing request, hence volatile.
     */
    @Volatile
    private var visitorSessionId: String? = null

    /**
     * The processor reads the white host set and the session id back from this instance.
     */
    private val processor: VisitorTokenProcessor = VisitorTokenProcessor(this)

    // ======================================================================
    // 外部触发事件
    // ======================================================================

    /**
     * 初始化：注入配置，恢复缓存 session，注册监听，启动心跳。
     */
    fun init(config: VisitorSessionConfig) {
        // Stored before anything else, because the beat and poll steps below read the interval and
        // listener from it.
        this.config = config

        // Null if no id was ever saved for this realAid or it was removed by clearSessionInfo.
        this.visitorSessionId = sp.getString(realAid.toString() + KEY_VISITOR_SESSION_ID, null)

        // 注册通用监听
        registerEventListener()

        // 设置 token 拦截器
        TTTokenManager.addTokenProcessor(processor)

        // 启动定时心跳
        if (BDAccountDelegateInner.instance().isLogin()) {
            // With a user logged in there is only a single beat after 5 s and no polling, since
            // startPolling and schedulePoll skip while a user is logged in.
            if (!getCurrentVisitorSessionId().isNullOrEmpty()) {
                performTokenBeat(delay = 5 * 1000L)
            }
        } else {
            if (!getCurrentVisitorSessionId().isNullOrEmpty()) {
                // With no user logged in, a restored session is beaten immediately and polled from
                // then on.
                beatAndStartPolling()
            }
        }
    }

    /**
     * Undoes init: clears the stored id (reporting "clear" and notifying the listener), stops
     * polling, then unregisters the processor and the account listener.
     */
    fun cleanInstance() {
        clearSessionId()
        TTTokenManager.removeTokenProcessor(processor)
        BDAccountDelegateInner.instance().removeListener(this)
        VisitorLogger.i(TAG, "cleanInstance")
    }

    override fun onReceiveAccountEvent(event: BDAccountEvent?) {
        val bdAccountInstance = BDAccountDelegateInner.instance()
        VisitorLogger.i(TAG, "[bdAccountInstance] addListener.isLogin: " + bdAccountInstance.isLogin())
        // Type 0 only stops polling once a user is logged in; types 1 and 2 beat and restart
        // polling; all other types are ignored.
        when (event?.type) {
            0 -> {
                VisitorLogger.i(
                    TAG,
                    "[onAccountRefresh] bdAccountInstance.isLogin: " + bdAccountInstance.isLogin()
                )
                if (bdAccountInstance.isLogin()) {
                    stopPolling()
                }
            }

            1, 2 -> {
                VisitorLogger.i(
                    TAG,
                    "[EVENT_ACCOUNT_LOGOUT] " + event?.type + " bdAccountInstance.isLogin: " + bdAccountInstance.isLogin()
                )
                // startPolling then skips by itself if no visitor session exists or a user is
                // still logged in.
                beatAndStartPolling()
            }
        }
    }

    /**
     * Decides which hosts VisitorTokenProcessor attaches the header to.
     */
    fun getWhiteHostSet(): Set<String> {
        return config?.whiteHostList ?: emptySet()
    }

    private fun registerEventListener() {
        BDAccountDelegateInner.instance().addListener(this)
        VisitorLogger.i(TAG, "registerEventListener: event listener registered for vaid=$realAid")
    }

    /** 立即执行一次心跳，同时重新启动定时轮询。 */
    private fun beatAndStartPolling() {
        performTokenBeat()
        startPolling()
    }

    // ======================================================================
    // 登录 — 游客串联
    // ======================================================================

    override fun isLogin(): Boolean {
        // A local check only: any non-empty cached id counts as logged in until a beat reports it
        // expired.
        return !getCurrentVisitorSessionId().isNullOrEmpty()
    }

    override fun login() {
        if (isLogin()) {
            VisitorLogger.d(TAG, "already login, skip login for realAid=" + realAid)
            return
        }
        if (isDoingLogin) {
            VisitorLogger.d(TAG, "login is doing, skip login for realAid=" + realAid)
            return
        }

        VisitorLogger.d(TAG, "start login for realAid=" + realAid)

        // Returns before isDoingLogin is set, so a missing context leaves no stuck flag.
        val context = TTAccountInit.getApplicationContext() ?: return
        isDoingLogin = true

        VisitorLoginJob.getVisitorLoginJob(
            context,
            realAid.toString(),
            object : CommonCallBack<VisitorLoginResponse>() {
                override fun onSuccess(response: VisitorLoginResponse?) {
                    VisitorLogger.d(
                        TAG,
                        "login success for realAid=" + realAid + ", sessionId=" + BDAccountPlatformEntity.getMixValue(
                            response?.xTtVisitorSessionId
                        )
                    )
                    // Reports first, then saves the id, which notifies the listener, then clears
                    // the flag and starts polling.
                    reportSessionUpdateEvent("login")
                    saveSessionInfo(response?.xTtVisitorSessionId)
                    isDoingLogin = false
                    // If the response carried no id, isLogin() is still false and startPolling
                    // skips.
                    startPolling()
                }

                override fun onError(response: VisitorLoginResponse?, error: Int) {
                    VisitorLogger.e(
                        TAG,
                        "login fail for realAid=" + realAid + ", errorCode=" + response?.mDetailErrorCode + ", errorMessage=" + response?.mDetailErrorMsg
                    )
                    isDoingLogin = false
                }
            }).start()
    }

    /** 游客登录后，定时心跳续期（默认每 30 分钟）。 */
    override fun startPolling() {
        // Polling runs only while a visitor session exists and no account user is logged in.
        if (!isLogin() || BDAccountDelegateInner.instance().isLogin()) {
            VisitorLogger.d(
                TAG,
                "skip polling: isVisitorLogin=" + isLogin() + " , userLogin=" + BDAccountDelegateInner.instance()
                    .isLogin()
            )
            return
        }

        VisitorLogger.i(TAG, "start polling for realAid=" + realAid)
        schedulePoll()
    }

    override fun stopPolling() {
        VisitorLogger.i(TAG, "stop polling for realAid=$realAid")
        // Removes every pending callback on the handler, including a delayed beat posted by init.
        handler?.removeCallbacksAndMessages(null)
    }

    private fun schedulePoll() {
        // Checked on every tick, so the chain ends once a user logs in.
        if (BDAccountDelegateInner.instance().isLogin()) return

        // Floored at 30 s: an updateInterval of 10,000 ms becomes 30,000 ms; a null config gives
        // 1,800,000 ms.
        val interval = (config?.updateInterval ?: (30 * 60 * 1000L)).coerceAtLeast(30 * 1000L)
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // Each run beats and then posts the next run, so one call keeps a chain going until
        // stopPolling or a user login.
        handler?.postDelayed(object : Runnable {
            override fun run() {
                performTokenBeat()
                schedulePoll()
            }
        }, interval)

        VisitorLogger.i(TAG, "schedulePoll delay=$interval")
    }

    /**
     * With a null delay the beat runs on the caller's thread; otherwise it is posted to the
     * main-looper handler. isValidCallback gets false only for detail error code 1.
     */
    private fun performTokenBeat(
        delay: Long? = null,
        isValidCallback: ((Boolean) -> Unit)? = null
    ) {
        val appContext = TTAccountInit.getApplicationContext()
        VisitorLogger.i(
            TAG,
            "performTokenBeat realAid=$realAid"
        )

        val beatTask = object : Runnable {
            override fun run() {
                // Read when the task runs, not when it was posted, so a delayed beat uses the
                // latest id.
                val currentSessionId = visitorSessionId
                if (currentSessionId == null) {
                    VisitorLogger.e(TAG, "performTokenBeat visitorSessionId is null for realAid=$realAid")
                    return
                }

                if (isDoingTokenBeat) {
                    VisitorLogger.i(TAG, "performTokenBeat isDoingTokenBeat")
                    return
                }

                isDoingTokenBeat = true

                VisitorUserTokenJob.getTokenBeatJob(
                    appContext, realAid.toString(), currentSessionId,
                    object : CommonCallBack<VisitorUserTokenResponse>() {
                        override fun onSuccess(response: VisitorUserTokenResponse?) {
                            isDoingTokenBeat = false
                            VisitorLogger.i(
                                TAG,
                                "performTokenBeat success for realAid=$realAid}"
                            )
                            // Success means the session is still valid.
                            isValidCallback?.invoke(true)
                        }

                        override fun onError(response: VisitorUserTokenResponse?, error: Int) {
                            isDoingTokenBeat = false
                            // 1 = session 过期，清除后重新登录
                            if (response != null && response.mDetailErrorCode == 1) {
                                // 触发心跳后校验登陆态
                                reportSessionUpdateEvent("session_expired")
                                // The session must be cleared before login(), since login()
                                // returns early while isLogin() is true; login's success then
                                // restarts polling.
                                clearSessionInfo()
                                isValidCallback?.invoke(false)
                                stopPolling()
                                login()
                            } else {
                                // Any other error, including a null response, counts as valid, so
                                // the session is kept.
                                isValidCallback?.invoke(true)
                            }
                            VisitorLogger.e(
                                TAG,
                                "performTokenBeat error for realAid=" + realAid + ", errorCode=" + response?.mDetailErrorCode + ", errorMessage=" + response?.mDetailErrorMsg
                            )
                        }
                    }
                ).start()
            }
        }

        if (delay != null) {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            handler?.postDelayed(beatTask, delay)
        } else {
            beatTask.run()
        }
    }

    // ======================================================================
    // 内部方法 — session 管理
    // ======================================================================

    /** 未登录时直接登录；已登录时通过心跳判断 session 是否过期，过期后重新登录。 */
    override fun checkExpiredAndReLogin(
        fromHost: String,
        fromPath: String,
        fromLogid: String
    ) {
        VisitorLogger.i(
            TAG,
            "checkExpiredAndReLogin for realAid=" + realAid + ", host=" + fromHost + ", path=" + fromPath + ", logid=" + fromLogid
        )


        // Without a session there is nothing to beat, so it logs in directly and reports no
        // expired result.
        if (!isLogin()) {
            login()
            return;
        }

        // The beat outcome is reported as "ignore" if valid or "logout" if expired.
        performTokenBeat(isValidCallback = { isValid: Boolean ->
            reportSessionExpiredResult(
                isValid, fromHost, fromPath, fromLogid
            )
        })
    }

    override fun clearSessionId() {
        VisitorLogger.d(TAG, "clear session for realAid=" + realAid)
        reportSessionUpdateEvent("clear")
        clearSessionInfo()
        stopPolling()
    }

    private fun saveSessionInfo(sessionId: String?) {
        val editor = sp.edit()
        // On Android, putString with a null value acts like remove, so a null id clears the stored
        // key.
        editor.putString(realAid.toString() + KEY_VISITOR_SESSION_ID, sessionId)
        editor.apply()

        this.visitorSessionId = sessionId
        // Bumped on every save, even if the id is unchanged; the listener gets the new count with
        // the current login state.
        visitorSessionIdChangedCount++

        config?.visitorLoginStatusListener?.onLoginStatusChanged(
            isLogin(),
            this.visitorSessionIdChangedCount
        )
    }

    internal fun clearSessionInfo() {
        val editor = sp.edit()
        editor.remove(realAid.toString() + KEY_VISITOR_SESSION_ID)
        editor.apply()

        this.visitorSessionId = null
        // Cleared state is reported as isLogin() false, because the id is nulled first.
        visitorSessionIdChangedCount++

        config?.visitorLoginStatusListener?.onLoginStatusChanged(
            isLogin(),
            this.visitorSessionIdChangedCount
        )
    }

    // ======================================================================
    // Getters
    // ======================================================================

    override fun getCurrentVisitorSessionId(): String? {
        return visitorSessionId
    }

    // ======================================================================
    // 监控埋点
    // ======================================================================

    private fun reportSessionExpiredResult(
        isValid: Boolean,
        fromHost: String,
        fromPath: String,
        fromLogid: String
    ) {
        try {
            val params = JSONObject()
            params.put("from_host", fromHost)
            params.put("from_path", fromPath)
            params.put("from_logid", fromLogid)
            params.put("visitor_app_id", realAid)
            // Maps a valid beat to "ignore" and an expired one to "logout".
            params.put("handle", if (isValid) "ignore" else "logout")

            AccountMonitor.onEvent("passport_visitor_session_expired_result", params)
        } catch (e: JSONException) {
            VisitorLogger.e(TAG, "report session update event error: " + e.message)
        }
    }

    /**
     * Scenes sent from this class are "login", "session_expired" and "clear".
     */
    internal fun reportSessionUpdateEvent(scene: String) {
        try {
            val params = JSONObject()
            params.put("scene", scene)
            params.put("visitor_app_id", realAid)
            AccountMonitor.onEvent("passport_visitor_session_update", params)
        } catch (e: JSONException) {
            VisitorLogger.e(TAG, "report session update event error: " + e.message)
        }
    }

    companion object {
        private const val TAG = "VisitorSessionService"
        private const val SP_NAME = "visitor_session_info"
        private const val KEY_VISITOR_SESSION_ID = "_visitor_session_id"
    }
}
