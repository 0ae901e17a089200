/*
 * Keeps a stored security timestamp fresh by posting to a passport endpoint, either periodically
 * or on demand. startUpdateSecTime schedules ticks on a single-thread scheduler. Each tick hands
 * the update to a one-thread pool that has no queue, so at most one update runs at a time and
 * overlapping tasks are dropped with a warning. checkAndUpdate throttles on-demand calls and
 * checks expiry before calling updateOnce. tryUpdateSecTime applies a randomized cooldown after
 * network degrade and may defer until boot finishes. updateState guards start and stop, and logout
 * events in the main process restart the schedule.
 */
package com.ss.android.token

import android.content.Context
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootFinishManager
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.ticketguard.TokenGuardSettingManager
import com.ss.android.TTHeader
import com.ss.android.account.TTAccountInit
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

object SecTimeUpdater : BDAccountEventListener {

    private enum class UpdateState {
        STOPPED, STARTING, RUNNING, STOPPING
    }

    /**
     * The same path builds the request URL and is passed to SecTimeManager for storage and failure
     * reporting.
     */
    const val UPDATE_TIME_PATH = "/passport/user_info/get_sec_ts/"

    private const val TAG = "SecTimeUpdater"

    private const val QUERY_SCENE = "update_scene"

    /**
     * Elapsed-realtime of the last -1009 response; 0 means no degrade has been seen. It is written
     * from the response callback and read in tryUpdateSecTime.
     */
    private var lastDegradeElapsedTimeMs = 0L
    /**
     * Chosen once per process on first use, from 600000 ms inclusive up to 1800000 ms exclusive.
     */
    private val degradeRequestCooldownMs by lazy {
        Random.nextLong(10 * 60 * 1000L, 30 * 60 * 1000L)
    }

    /**
     * Transitions are STOPPED to STARTING to RUNNING (or back to STOPPED on failure), and RUNNING
     * or STARTING to STOPPING to STOPPED.
     */
    private val updateState = AtomicReference(UpdateState.STOPPED)
    /**
     * Wall-clock time of the last accepted checkAndUpdate. Starting at 0 lets the first call pass
     * the interval check.
     */
    private val lastCheckUpdateTime = AtomicLong(0)
    private val scheduledFuture = AtomicReference<ScheduledFuture<*>?>(null)
    /**
     * Never reset to true, so after a stop and restart later ticks still report "schedule".
     */
    private val isFirstScheduledUpdate = AtomicBoolean(true)

    private val updateSecTimeThreadFactory = ThreadFactory { runnable ->
        Thread(runnable, TAG)
    }

    private val updateSecTimeExecutor: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor(updateSecTimeThreadFactory)
    }

    /**
     * One thread with a SynchronousQueue. A submit succeeds only when the worker is idle.
     * Otherwise the handler just logs and the task is discarded.
     */
    private val singleExecutor = ThreadPoolExecutor(
        1, 1,
        0L, TimeUnit.MILLISECONDS,
        SynchronousQueue<Runnable>()
    )
    { _, _ ->
        AccountLog.w(TAG, "Task rejected: executor is busy")
    }

    // 定时任务：首次执行与后续执行通过 isFirstScheduledUpdate 区分场景
    private val singleExecutorTask = Runnable {
        // compareAndSet lets exactly one tick claim the first-schedule scene.
        val isFirst = isFirstScheduledUpdate.compareAndSet(true, false)
        tryUpdateSecTime(if (isFirst) "first_schedule" else "schedule")
    }

    internal fun getHost(): String? {
        return TTAccountInit.getConfigMayNull()?.host()
    }

    // 安全时间过期检查
    private fun checkSecTimeUpdateInterval(context: Context): Boolean {
        val secTimeStruct = SecTimeManager.getSecTimeStruct(context)
        val secTimeRefreshWindowSec = TokenGuardSettingManager.getSecTimeRefreshWindow()
        // A negative window disables expiry-driven updates.
        if (secTimeRefreshWindowSec < 0) return false
        // A missing struct counts as expired. The window is in seconds, so 300 becomes 300000 ms
        // for isExpired.
        return (secTimeStruct?.isExpired(context, secTimeRefreshWindowSec * 1000) == true) || secTimeStruct == null
    }

    // 检查更新频率
    fun checkAndUpdate(context: Context, scene: String, isForce: Boolean = false) {
        val time = System.currentTimeMillis()
        val lastTime = lastCheckUpdateTime.get()
        // The setting is in seconds, so 60 becomes 60000 ms.
        val minInterval = TokenGuardSettingManager.getSecTimeUpdateMinInterval() * 1000

        // 若距离上次检查时间过短，不执行更新
        if (time - lastTime < minInterval || minInterval < 0) return

        // 更新最后检查时间（原子操作保证线程安全）
        if (!lastCheckUpdateTime.compareAndSet(lastTime, time)) return

        // isForce bypasses only the expiry check, not the interval throttle.
        if (isForce || checkSecTimeUpdateInterval(context)) {
            updateOnce(scene)
        }
    }

    fun registerListeners(context: Context) {
        // Registration is what routes account events to onReceiveAccountEvent.
        BDAccountDelegateInner.instance(context).addListener(this)
    }

    fun startUpdateSecTime(skipCacheFirst: Boolean = false) {
        AccountLog.i(TAG, "startUpdateSecTime")

        val interval = TokenGuardSettingManager.getGetTimePeriodicExecuteIntervalSeconds()
        // With a non-positive period, nothing is scheduled and updateState is untouched. A single
        // throttled check runs instead, with skipCacheFirst acting as the force flag.
        if (interval <= 0) {
            AccountLog.w(TAG, "startUpdateSecTime: interval <= 0")
            TTAccountInit.getApplicationContext()?.let {
                checkAndUpdate(it, "boot_check", skipCacheFirst)
            }
            return
        }

        // A second caller returns here while the first is still STARTING or RUNNING.
        if (!updateState.compareAndSet(UpdateState.STOPPED, UpdateState.STARTING)) {
            AccountLog.w(TAG, "startUpdateSecTime: already starting or running")
            return
        }

        if (updateSecTimeExecutor.isShutdown) {
            // Reverting prevents the state from staying stuck in STARTING.
            updateState.set(UpdateState.STOPPED)
            return
        }

        try {
            // An initial delay of 0 runs the first tick at once. The tick only submits work, so
            // ticks come about every interval seconds.
            val future = updateSecTimeExecutor.scheduleWithFixedDelay({
                try {
                    singleExecutor.submit(singleExecutorTask)
                } catch (e: RejectedExecutionException) {
                    AccountLog.w(TAG, "Task submission rejected", e)
                }
            }, 0, interval, TimeUnit.SECONDS)

            scheduledFuture.set(future)
            // The future is stored before RUNNING, so a later stop finds it to cancel.
            updateState.set(UpdateState.RUNNING)
            AccountLog.i(TAG, "startUpdateSecTime: started successfully")
        } catch (e: Exception) {
            AccountLog.e(TAG, "startUpdateSecTime error", e)
            // If scheduling throws, the state returns to STOPPED so a later start can try again.
            updateState.set(UpdateState.STOPPED)
            scheduledFuture.set(null)
        }
    }

    // 停止定期更新
    fun stopUpdateSecTime() {
        AccountLog.i(TAG, "stopUpdateSecTime")
        val currentState = updateState.get()
        if (currentState == UpdateState.STOPPED || currentState == UpdateState.STOPPING) {
            return
        }

        if (!updateState.compareAndSet(currentState, UpdateState.STOPPING)) {
            return
        }

        try {
            // 取消定时任务
            val future = scheduledFuture.getAndSet(null)
            // cancel(false) lets a tick already in progress finish. An update already handed to
            // singleExecutor is not cancelled.
            future?.cancel(false)
        } catch (e: Exception) {
            AccountLog.e(TAG, "Error cancelling scheduled task", e)
        } finally {
            // Runs even if cancel threw, so the state always ends as STOPPED.
            updateState.set(UpdateState.STOPPED)
            AccountLog.i(TAG, "stopUpdateSecTime: stopped successfully")
        }
    }

    // 执行一次安全时间更新
    fun updateOnce(scene: String) {
        AccountLog.i(TAG, "start update timestamp")
        try {
            // Skips the throttle and expiry checks, but the cooldown and boot checks inside
            // tryUpdateSecTime still apply.
            singleExecutor.submit(Runnable { tryUpdateSecTime(scene) })
        } catch (e: RejectedExecutionException) {
            AccountLog.w(TAG, "updateOnce: task rejected", e)
        }
    }

    // 尝试更新安全时间
    internal fun tryUpdateSecTime(scene: String) {
        AccountLog.i(TAG, "tryUpdateSecTime, scene: $scene")

        // Uses elapsed realtime, so wall-clock changes do not matter. Example: with a degrade at
        // 1000000 ms and a cooldown of 900000, requests are skipped until 1900000 ms.
        if (lastDegradeElapsedTimeMs > 0 && android.os.SystemClock.elapsedRealtime() - lastDegradeElapsedTimeMs < degradeRequestCooldownMs) {
            AccountLog.w(
                TAG,
                "updateSecTs network degrade in cooldown, lastDegradeElapsedTimeMs=${lastDegradeElapsedTimeMs}, " +
                        "scene=$scene, AVAILABLE IN: ${(lastDegradeElapsedTimeMs + degradeRequestCooldownMs - android.os.SystemClock.elapsedRealtime()) / 1000} s"
            )
            return
        }

        if (TokenGuardSettingManager.getRequestSecTsOnFeedReady()) {
            if (!TicketGuardBootFinishManager.hasBootFinish()) {
                // Only the first caller registers a listener. Later scenes are dropped while it is
                // pending, and only the first scene is retried after boot.
                if (needDelayAfterBootFinish.compareAndSet(false, true)) {
                    AccountLog.i(TAG, "tryUpdateSecTime,scene: $scene, not boot finish, delay")
                    TicketGuardBootFinishManager.addBootFinishListener(object :
                        TicketGuardBootFinishManager.TicketGuardBootFinishListener {
                        override fun onBootFinish() {
                            // Clearing the flag lets a later call register again if needed.
                            needDelayAfterBootFinish.set(false)
                            AccountLog.i(
                                TAG,
                                "tryUpdateSecTime,scene: $scene, boot finish, update"
                            )
                            try {
                                // Resubmitting through the pool re-runs the cooldown and boot
                                // checks. The task can be dropped if the worker is busy.
                                singleExecutor.submit(Runnable {
                                    tryUpdateSecTime(scene)
                                })
                            } catch (e: RejectedExecutionException) {
                                AccountLog.w(TAG, "onBootFinish: task rejected", e)
                            }
                        }
                    })
                } else {
                    AccountLog.i(
                        TAG,
                        "tryUpdateSecTime,scene: $scene, not boot finish, have delay, skip"
                    )
                }
                return
            }
        }

        try {
            // The optional request-tag header is sent with the request and is searched later for a
            // logid on failure.
            val requestTagHeaders = ArrayList<TTHeader>()
            TTAccountInit.getRequestTagHeaderProvider()?.getRequestTagHeader(true)
                ?.let { requestTagHeaders.add(it) }
            val requestApi = CommonRequestImpl.instance()
            val url = "https://${getHost()}$UPDATE_TIME_PATH?$QUERY_SCENE=$scene"

            // 将TTHeader列表转换为Map
            val headers = mutableMapOf<String, String>()
            for (header in requestTagHeaders) {
                headers[header.name] = header.value
            }

            // The body is an empty map. All request context travels in the URL scene and the
            // headers.
            requestApi.doCommonPostRequestUrl(
                url,
                headers,
                HashMap(),
                object : AbsApiCall<CommonRequestResponse>() {
                    override fun onResponse(resp: CommonRequestResponse?) {
                        AccountLog.i(
                            TAG,
                            "request secTs finish, scene: $scene, success: ${resp?.success}, errorCode: ${resp?.error}"
                        )

                        // A missing response, data object or sec_ts yields an empty string, so
                        // nothing is stored.
                        val secTs = resp?.data?.optString("sec_ts").orEmpty()
                        if (resp?.success == true && secTs.isNotEmpty()) {
                            SecTimeManager.updateSecTime(TTAccountInit.getApplicationContext(), UPDATE_TIME_PATH, secTs,
                                resp.data!!.optLong("server_ts"), logId = resp.logId)
                        }
                        val errorCode = resp?.error
                        if (errorCode == -1009) {
                            AccountLog.w(TAG, "tryUpdateSecTime, network degrade")
                            // Starts the cooldown checked at the top of tryUpdateSecTime.
                            lastDegradeElapsedTimeMs = android.os.SystemClock.elapsedRealtime()
                        }
                        // Every non-zero code is reported, including -1009. A null response has a
                        // null error, so it is not reported.
                        if (errorCode != null && errorCode != 0) {
                            val secTimeManager = SecTimeManager
                            val host = getHost()
                            val mErrorMsg = resp?.mDetailErrorMsg
                            // The logid comes from the outgoing request headers, not from the
                            // response.
                            val logid = requestTagHeaders.firstOrNull {
                                it.name.equals("X-Tt-Logid", ignoreCase = true)
                            }?.value
                            secTimeManager.monitorSecTsRequestFail(
                                host,
                                UPDATE_TIME_PATH,
                                errorCode,
                                mErrorMsg,
                                logid
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            AccountLog.e(TAG, "tryUpdateSecTime error", e)
        }
    }

    private val needDelayAfterBootFinish = AtomicBoolean(false)

    /**
     * 判断当前是否为主进程
     */
    private fun isMainProcess(): Boolean {
        // Without a config this returns false, so a logout restart is skipped.
        val context = TTAccountInit.getConfigMayNull()?.applicationContext
        if (context != null) {
            return TokenUtils.isMainProcess(context)
        }
        return false
    }

    // 账号登出 事件
    override fun onReceiveAccountEvent(event: BDAccountEvent?) {
        if (event != null && event.type == 1 && isMainProcess()) {
            AccountLog.i(TAG, "Logout, restart update sec time")
            // Has no effect if the schedule is already starting or running.
            SecTimeUpdater.startUpdateSecTime(false)
        }
    }
}
