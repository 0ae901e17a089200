/*
 * Lazy singleton around one executor thread made by NamedThreadFactory, so tasks run in the order
 * they are submitted.
 */
package com.bytedance.badger.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the SDK's small background tasks one after another on its own thread. */
class TaskDispatcher private constructor() {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory("badger-task"))

    fun post(task: Runnable) {
        executor.execute(task)
    }

    /**
     * Behaves the same as post: both hand the task to the single-thread executor.
     */
    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        @JvmStatic
        val instance: TaskDispatcher by lazy { TaskDispatcher() }
    }
}
