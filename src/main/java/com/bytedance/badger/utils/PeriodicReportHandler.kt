/*
 * Schedules Badger's first report and user-action reports on a two-thread pool.
 * startPeriodicReport checks BadgerCore initialization and two config switches. It then posts a
 * coordinating task that starts a ReportManager timeout countdown, queues PeriodicFirstTask on the
 * same pool, and waits within the remaining budget for the first report to be signalled ready.
 * submitUserAction queues one DelayedReportTask per action.
 */
package com.bytedance.badger.utils

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerUserAction
import com.bytedance.badger.network.NamedThreadPool
import com.bytedance.badger.report.ReportManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs Badger report tasks on a dedicated executor.
 */
object PeriodicReportHandler {

    private const val TAG = "BadgerPeriodicReportHandler"

    private val isFirstReportHandled = AtomicBoolean(true)
    private val reportExecutor = NamedThreadPool("BadgerPeriodicReportHandler", coreSize = 2, maxSize = 2)

    /**
     * Schedules the first report when Badger is initialized and enabled.
     */
    fun startPeriodicReport() {
        if (!BadgerCore.instance.isInitialized) {
            BadgerLog.warn(TAG, "checkAndReport - not initialized")
            return
        }

        if (!BadgerConfig.enableBadger || !BadgerConfig.enableBadgerPreLoginReport) {
            BadgerLog.info(TAG, "startPeriodicReport - not enabled")
            return
        }
        try {
            reportExecutor.execute {
                val startTimeMs = System.currentTimeMillis()
                var timeoutLatch: CountDownLatch? = null
                try {
                    // The budget is the configured timeout minus the time elapsed since the task
                    // began, and it is recomputed after the countdown starts; for example, 3000 ms
                    // with 40 ms spent starting the countdown leaves 2960 ms for the wait.
                    var countdownTime = BadgerConfig.badgerFirstReportTimeout.millis - (System.currentTimeMillis() - startTimeMs)
                    if (countdownTime <= 0) {
                        BadgerLog.error(TAG, "scheduleFirstReport timeout countdown skip")
                        return@execute
                    }
                    timeoutLatch = ReportManager.startTimeoutCountDown(countdownTime)
                    countdownTime = BadgerConfig.badgerFirstReportTimeout.millis - (System.currentTimeMillis() - startTimeMs)
                    if (countdownTime <= 0) {
                        BadgerLog.error(TAG, "scheduleFirstReport report skip")
                        return@execute
                    }
                    BadgerLog.info(TAG, "scheduleFirstReport first report")
                    reportExecutor.execute(PeriodicFirstTask.INSTANCE)
                    
                    ReportManager.awaitFirstReportReady(countdownTime)

                    BadgerLog.info(TAG, "scheduleFirstReport - report completed finally")
                } catch (e: InterruptedException) {
                    BadgerLog.warn(TAG, "scheduleFirstReport - interrupted while waiting")
                    // Re-sets the thread's interrupt status, which is cleared when
                    // InterruptedException is thrown.
                    Thread.currentThread().interrupt()
                } finally {
                    // Runs on every exit, including the early returns and the interrupt, so the
                    // countdown latch is always counted down; it is still null if the first budget
                    // check returned.
                    timeoutLatch?.countDown()
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown by execute on the calling thread reach here; failures inside
            // the task happen on a pool thread.
            BadgerLog.error(TAG, "scheduleFirstReport - unexpected error", e)
            // 异常兜底：保证不阻塞后续上报
            ReportManager.markFirstReportReady()
        }
    }

    fun submitUserAction(action: BadgerUserAction): Boolean {
        return try {
            // Only Network actions carry a path; every other action is queued with an empty
            // string.
            val path = if (action is BadgerUserAction.Network) {
                action.path
            } else {
                ""
            }
            reportExecutor.execute(
                DelayedReportTask(path)
            )
            // True means the executor accepted the task, not that the report was sent.
            true
        } catch (e: Exception) {
            BadgerLog.error(TAG, "checkAndReport - unexpected error", e)
            false
        }
    }

}
