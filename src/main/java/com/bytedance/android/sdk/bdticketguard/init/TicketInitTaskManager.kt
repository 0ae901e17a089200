/*
 * Tracks the init state of every InitTask and runs each task's init action under a per-task
 * coroutine mutex until it succeeds, reporting once when all tasks have a result. initialize
 * checks the state, takes the task's lock, checks again, runs the action and times it, then passes
 * the result to updateInitTaskState. That in turn calls checkAllTasksComplete, which calls
 * onAllTaskCompleted once no task is left in a non-result state. The init block must fill states
 * and locks for every task, or getTaskState and initialize fail.
 */
package com.bytedance.android.sdk.bdticketguard.init

import android.util.Log
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardEventHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object TicketInitTaskManager {
    private const val TAG = "TicketInitTaskManager"
    private val taskStates: MutableMap<InitTask, InitTaskState> = ConcurrentHashMap()
    private val locks: MutableMap<InitTask, Mutex> = ConcurrentHashMap()
    /**
     * Makes onAllTaskCompleted record the finish time and send the monitor event only once, even
     * if several tasks finish at the same moment.
     */
    private val isAllTaskCompleted = AtomicBoolean(false)
    /**
     * Milliseconds each initAction took; a task whose action never ran is reported as -1.
     */
    private val taskInitDurations: MutableMap<InitTask, Long> = ConcurrentHashMap()

    fun getTaskStates(): Map<InitTask, InitTaskState> = taskStates.toMap()

    fun onAllTaskCompleted() {
        if (!isAllTaskCompleted.compareAndSet(false, true)) return
        TGLog.i(TAG, "TicketInitTaskManager onAllTaskCompleted, taskStates=$taskStates")

        TicketInitTimeManager.recordInitFinishTime()
        InitTask.values().forEach {
            TicketInitTimeManager.recordTaskDuration(
                it.type,
                taskInitDurations[it] ?: -1L,
                taskStates[it].toString()
            )
        }
        TicketGuardEventHelper.monitorInitFinish(taskStates)
    }

    fun updateInitTaskState(task: InitTask, state: InitTaskState) {
        TGLog.i(TAG, "TicketInitTaskManager updateInitTaskState. task: $task, state: $state")
        taskStates[task] = state
        if (state is InitTaskState.ResultTaskState) {
            checkAllTasksComplete()
        }
    }

    suspend fun initialize(
        task: InitTask,
        initAction: suspend (InitTaskState.InitialTaskState) -> InitTaskState.ResultTaskState
    ): InitTaskState.ResultTaskState {
        // Nothing is logged when the task had already succeeded before this call
        val onSuccess: (Boolean) -> InitTaskState.ResultTaskState = { alreadySucceeded ->
            if (!alreadySucceeded) {
                TGLog.i(
                    TAG,
                    "TicketInitTaskManager initialize $task success \nstackTrace: ${Log.getStackTraceString(Throwable())}"
                )
            }
            InitTaskState.SUCCESS
        }
        val onFailed: (String) -> InitTaskState.ResultTaskState = { message ->
            TGLog.e(
                TAG,
                "TicketInitTaskManager initialize $task fail, message: $message"
            )
            InitTaskState.FAILED
        }

        // Fast path without locking; checked again inside the lock because another coroutine may
        // succeed while this one waits.
        if (getTaskState(task) == InitTaskState.SUCCESS) return onSuccess(true)
        // The init block adds a Mutex for each task, so this fallback is reached only for a task
        // with no lock entry.
        val mutex = locks[task] ?: return onFailed("Unable to obtain lock for $task")
        return mutex.withLock {
            val taskState = getTaskState(task)
            if (taskState == InitTaskState.SUCCESS) return onSuccess(true)

            val startTime = System.currentTimeMillis()
            // A state that isn't an InitialTaskState is passed as FAILED, so a retry sees the same
            // input as after a failure.
            val result = initAction(
                taskState as? InitTaskState.InitialTaskState ?: InitTaskState.FAILED
            )
            taskInitDurations[task] = System.currentTimeMillis() - startTime
            updateInitTaskState(task, result)

            when (result) {
                is InitTaskState.SUCCESS -> onSuccess(false)
                is InitTaskState.FAILED -> onFailed("init failed")
                else -> onFailed("init failed with unknown state: $result")
            }
        }
    }

    private fun checkAllTasksComplete() {
        // Every task starts as NOT_STARTED, so this holds only after each task has stored a result
        // state.
        if (taskStates.values.all { it is InitTaskState.ResultTaskState }) {
            onAllTaskCompleted()
        }
    }

    /**
     * The !! throws for a task missing from the map, so callers rely on the init block having
     * seeded every InitTask.
     */
    fun getTaskState(task: InitTask): InitTaskState = taskStates[task]!!

    init {
        InitTask.values().forEach { task ->
            taskStates[task] = InitTaskState.NOT_STARTED
            locks[task] = Mutex()
        }
    }
}
