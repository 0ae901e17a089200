/*
 * Supplies coroutine dispatchers for init tasks. Critical tasks run on a dedicated pool of three
 * threads that raise their own priority, and all other tasks use Dispatchers.Default. The pool is
 * built once, when the object is first used.
 */
package com.bytedance.android.sdk.bdticketguard.init

import android.os.Process
import com.bytedance.android.sdk.bdticketguard.TGLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

internal object TicketInitThreadManager {
    private const val TAG = "TicketInitThreadManager"

    private val criticalDispatcher: CoroutineDispatcher = ThreadPoolExecutor(
        3, 3,
        10L, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>()
    ).apply {
        // Idle core threads exit after 10 seconds, so the pool keeps no threads once init work
        // stops.
        allowCoreThreadTimeOut(true)
        // Threads raise their own priority by one step before running the task
        threadFactory = ThreadFactory { r ->
            Thread {
                // A failed priority change is only logged, and the task still runs.
                runCatching {
                    val tid = Process.myTid()
                    val currentPriority = Process.getThreadPriority(tid)
                    // Lower values mean higher priority, so 0 becomes -1; values at -19 or below
                    // stay as they are, which keeps the result within the -20 limit.
                    val targetPriority =
                        if (currentPriority <= -19) {
                            currentPriority
                        } else {
                            currentPriority - 1
                        }
                    if (currentPriority > targetPriority)
                        Process.setThreadPriority(tid, targetPriority)
                }.onFailure {
                    TGLog.e(TAG, "setThreadPriority failed", it)
                }
                r.run()
            }
        }
    }.asCoroutineDispatcher()

    private val nonCriticalDispatcher: CoroutineDispatcher
        get() = Dispatchers.Default

    /**
     * 初始化任务专用调度器
     */
    fun initDispatcher(isCritical: Boolean): CoroutineDispatcher {
        return if (isCritical) criticalDispatcher else nonCriticalDispatcher
    }
}
