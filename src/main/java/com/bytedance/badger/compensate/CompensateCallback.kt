/*
 * Receives the result of a compensation report and updates the owning task's CompTask under
 * CompensationManager.lock, marking it finished only when the response's error_code parses to 0.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.network.RequestBundle
import com.bytedance.badger.network.ResponseBundle
import com.bytedance.badger.network.RetryInfo
import com.bytedance.badger.report.CompensateReason

internal class CompensateCallback(
        private val owner: CompensateTask
) : Function6<Boolean, String, RequestBundle, ResponseBundle, RetryInfo, CompensateReason, Unit> {

    override fun invoke(flag: Boolean, logid: String, req: RequestBundle, res: ResponseBundle, retry: RetryInfo, type: CompensateReason) {
        synchronized(CompensationManager.lock) {
            // Cleared before the result is checked, so the next activity resume may submit another
            // attempt after a failure.
            owner.compTask.inProgress = false
            val code = CompensationManager.parseErrorCode(res)
            if (code == 0) {
                owner.compTask.finished = true
                BadgerLog.info("CompensationManager", "onCompensate# success!, cause=${owner.compTask.cause}")
            } else {
                BadgerLog.warn("CompensationManager", "onCompensate# failed, will retry on next eligible event: cause=${owner.compTask.cause}")
            }
        }
    }
}
