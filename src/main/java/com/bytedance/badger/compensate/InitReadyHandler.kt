/*
 * Asynchronously replays this task's update report through DidEmptyCompensator, labeled
 * init_ready.
 */
package com.bytedance.badger.compensate

internal class InitReadyHandler(
        val task: PendingTask
) : Function0<Unit> {

    override fun invoke() {
        DidEmptyCompensator.runAsync("init_ready", ReplayPendingTask(this))
    }
}
