/*
 * Schedules one attempt of a fingerprint source on the owner's request runner after a delay. Each
 * SourceRetryTask receives this scheduler, which lets it reach the same source, the same final
 * callback and the same accumulated error list.
 */
package com.bytedance.badger.devicefp1

import android.content.Context
import java.util.concurrent.RejectedExecutionException

internal class AttemptScheduler(
    val owner: DeviceFp1Task,
    val source: FingerprintSource,
    val context: Context,
    val callback: (SourceExecutionResult) -> Unit,
    val errors: MutableList<Throwable>,
    val maxAttempts: Int,
    val retryIntervals: List<Any>
) : (Int, Long) -> Unit {
    override fun invoke(attempt: Int, delayMillis: Long) {
        val task = SourceRetryTask(this, attempt)
        try {
            owner.requestRunner.executeDelayed(delayMillis, task)
        } catch (error: RejectedExecutionException) {
            val schedError = DeviceFp1Exception(
                errorCode = -2501,
                message = "execute task rejected, type=${source.getSourceName()}, attempt=$attempt, " +
                    "delayMillis=$delayMillis, queuedErrors=${errors.size}",
                cause = error
            )
            callback(
                SourceExecutionResult(
                    success = false,
                    attempts = attempt,
                    errors = errors + schedError
                )
            )
        }
    }
}
