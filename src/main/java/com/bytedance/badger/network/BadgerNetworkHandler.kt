/*
 * Hooks finished network responses and follow-up login requests into Badger, after first checking
 * that Badger is enabled and initialized. handleResponse matches the response's URL path against
 * two configured lists. User-action paths become Network user actions, and real-time report paths
 * start a LoginFinishedTask on a new thread. sendFollowUpRequest starts a delayed login request on
 * its own thread, and invalidateRecord clears the bd_badger preferences.
 */
package com.bytedance.badger.network

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.bm.badgervi.getUrlPath
import com.bytedance.badger.Badger
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerUserAction
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.utils.PeriodicReportHandler

object BadgerNetworkHandler : IBadgerLoginHandler {
    /**
     * Created lazily by invalidateRecord; volatile so a value written on one calling thread is
     * visible to others.
     */
    @Volatile
    private var preferences: SharedPreferences? = null
    @Volatile
    private var lastRequestTime: Long = 0

    override fun handleResponse(
        url: String,
        startTime: Long,
        requestHeaders: List<Pair<String, String>>,
        responseHeaders: List<Pair<String, String>>,
    ) {
        if (!BadgerConfig.enableBadger) return

        if (!Badger.isInitialized) {
            BadgerLog.warn("BadgerNetworkHandler", "handleResponse - Badger not initialized")
            return
        }

        val path = getUrlPath(url).orEmpty()
        if (path in BadgerConfig.badgerUserActionPaths) {
            // A startTime of 0 skips the duration check. With a 3000 ms threshold, a request
            // started at elapsed 10000 and answered at 14000 took 4000 ms, so its action is
            // dropped. Both list checks are independent, so a path in both lists still reaches the
            // real-time block.
            if (startTime != 0L && SystemClock.elapsedRealtime() - startTime > BadgerConfig.badgerRequestTakingTooLongThreshold.millis) {
                BadgerLog.warn("BadgerNetworkHandler", "handleResponse - Network request taking too long: $path, abort user action")
            } else {
                val action = BadgerUserAction.Network(path)
                BadgerLog.info("BadgerGlobalUserActionHandler", "handle - action: $action")
                // Throwable is caught so a failed submission never escapes into the caller's
                // response handling.
                try {
                    PeriodicReportHandler.submitUserAction(action)
                } catch (e: Throwable) {
                    BadgerLog.error("BadgerGlobalUserActionHandler", "handle - unexpected error", e)
                }
            }
        }

        if (path in BadgerConfig.realTimeReportPaths) {
            val status = responseHeaders.getFirst("bd-tt-error-code")
            // A missing, empty or "0" error-code header counts as success;
            // enableReportIfLoginFailed lets any other code through too.
            if (status.isNullOrEmpty() || status == "0" || BadgerConfig.enableReportIfLoginFailed) {
                val logId = responseHeaders.getFirst("x-tt-logid", true).orEmpty()
                BadgerLog.info("BadgerNetworkHandler", "<<Handle report path>> Real time report path: $path")

                // Runs on a new thread so handleResponse returns without waiting for the task.
                Thread(
                    SafeRunnable(
                        LoginFinishedTask(
                            path,
                            logId,
                        ),
                        null,
                    ),
                ).start()

                BadgerLog.info("BadgerNetworkHandler", "<<Handle report path>> OK")
            }
        }
    }

    override fun invalidateRecord(): Boolean {
        if (!BadgerConfig.enableBadger || !Badger.isInitialized) return false
        if (preferences == null) {
            preferences = Badger.context.applicationContext.getSharedPreferences("bd_badger", Context.MODE_PRIVATE)
        }

        preferences?.edit()?.clear()?.apply()
        return true
    }

    override fun checkUnfinishedTasks(): Boolean {
        return false
    }

    override fun sendFollowUpRequest(request: LoginBadgerRequest, delay: Long) {
        val triggerStage = TriggerStage.manual
        if (BadgerConfig.enableBadger && Badger.isInitialized) {
            lastRequestTime = SystemClock.elapsedRealtime()
            val task = DelayedLoginRequestTask(delay, triggerStage, request)
            val errorHandler = FollowUpErrorHandler(triggerStage, request)
            Thread(SafeRunnable(task, errorHandler)).start()
        } else {
            BadgerLog.warn("BadgerNetworkHandler", "sendFollowUpRequest - Badger not initialized or not enabled")
        }
    }
}
