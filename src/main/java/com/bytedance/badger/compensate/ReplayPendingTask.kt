/*
 * Calls DidEmptyCompensator.retryUpdateReport with the owning handler's PendingTask.
 */
package com.bytedance.badger.compensate

internal class ReplayPendingTask(
        val owner: InitReadyHandler
) : Function0<Unit> {

    override fun invoke() {
        DidEmptyCompensator.retryUpdateReport(owner.task)
    }
}
