/*
 * Tracks a one-time "app boot finished" state and, when it first flips, runs the waiting listeners
 * on an IO thread and schedules the framework manager's boot tasks. The state comes from an
 * app-supplied getter. A getter that is missing or throws counts as finished. Listeners added
 * after the flip are called directly on an IO thread.
 */
package com.bytedance.android.sdk.bdticketguard.init

import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.android.sdk.bdticketguard.utils.TGThreadUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object TicketGuardBootFinishManager {
    private const val TAG = "TicketGuardBootFinishManager"

    @Volatile
    private var isAppBootFinishedGetter: (() -> Boolean)? = null
    /**
     * Set only by the compareAndSet in markBootFinish and never reset, so listeners and boot tasks
     * are dispatched at most once per process.
     */
    private val hasBootFinished = AtomicBoolean(false)
    private val hasRunBootTask = AtomicBoolean(false)
    private val listeners: CopyOnWriteArrayList<TicketGuardBootFinishListener> by lazy {
        CopyOnWriteArrayList()
    }

    /**
     * Re-checks at once, so passing null here marks boot as finished immediately.
     */
    fun setAppBootFinishedGetter(isAppBootFinishedGetter: (() -> Boolean)?) {
        this.isAppBootFinishedGetter = isAppBootFinishedGetter
        refreshBootFinishState()
    }

    fun hasBootFinish(): Boolean {
        if (hasBootFinished.get()) return true
        return refreshBootFinishState()
    }

    fun notifyBootFinish() {
        markBootFinish()
    }

    //boot finish后执行启动任务
    private fun executeBootTasks() {
        val manager = TicketGuardInnerFrameWork.manager
        // Boot tasks are skipped for good in this case, because hasBootFinished is already set and
        // markBootFinish will not run them again.
        if (manager == null) {
            TGLog.e(TAG, "executeBootTasks, manager is null")
            return
        }
        manager.getBootTasks().forEach {
            val delay = it.delay
            // delay.first is the amount and delay.second is its unit; for example, (5, SECONDS)
            // runs the task five seconds after boot finishes.
            TGThreadUtils.submitDelayed({ it.runBootTask() }, delay.first, delay.second)
        }
    }

    fun addBootFinishListener(listener: TicketGuardBootFinishListener) {
        if (hasBootFinish()) {
            TGThreadUtils.submitIo {
                listener.onBootFinish()
            }
            return
        }

        listeners.add(listener)

        // Checks again after adding, since boot may have finished in between. If remove returns
        // true, the listener was still queued, so it is called here.
        if (hasBootFinish() && listeners.remove(listener)) {
            TGThreadUtils.submitIo {
                listener.onBootFinish()
            }
        }
    }

    interface TicketGuardBootFinishListener {
        fun onBootFinish()
    }

    // 触发后只会回调一次
    private fun refreshBootFinishState(): Boolean {
        if (hasBootFinished.get()) {
            return true
        }

        val getter = isAppBootFinishedGetter
        if (getter != null) {
            return try {
                // A false result leaves the state unset, so later calls ask the getter again.
                if (getter.invoke()) {
                    markBootFinish()
                } else false
            } catch (e: Exception) {
                TGLog.e(TAG, "isAppBootFinishedGetter invoke failed, treat as bootFinished", e)
                markBootFinish()
            }
        }

        TGLog.w(TAG, "isAppBootFinishedGetter is null, treat as bootFinished")
        return markBootFinish()
    }

    private fun markBootFinish(): Boolean {
        // Only the first caller wins the switch; later callers return true without dispatching
        // anything again.
        if (!hasBootFinished.compareAndSet(false, true)) {
            return true
        }

        TGLog.i(TAG, "markBootFinish, true")

        TGThreadUtils.submitIo {
            // Copies the list before clearing it, so a listener that throws does not stop the ones
            // after it.
            val curListeners = listeners.toList()
            listeners.clear()
            curListeners.forEach {
                try {
                    it.onBootFinish()
                } catch (e: Exception) {
                    TGLog.e(TAG, "onBootFinish failed", e)
                }
            }
        }
        // Runs on the caller's thread, but each task is only submitted with its delay here.
        executeBootTasks()
        return true
    }
}
