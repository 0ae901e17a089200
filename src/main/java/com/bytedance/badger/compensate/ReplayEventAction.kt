/*
 * Retries DidEmptyCompensator's pending tasks for the event name this action was built with.
 */
package com.bytedance.badger.compensate

internal class ReplayEventAction(
        val eventName: String
) : Function0<Unit> {

    override fun invoke() {
        DidEmptyCompensator.retryPendingTasks(eventName)
    }
}
