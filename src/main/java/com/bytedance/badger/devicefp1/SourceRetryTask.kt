/*
 * Runnable for a single fetch attempt. Calling scheduler with the next attempt number and a delay
 * queues the retry, and callback receives the SourceExecutionResult that ends the chain.
 */
package com.bytedance.badger.devicefp1

/**
 * One attempt of the scheduler's source. A failure is recorded in the scheduler's errors and
 * reported; the next attempt is scheduled after the retry interval of this attempt while
 * DeviceFp1Task.shouldRetry allows, otherwise the chain ends with success=false.
 */
internal class SourceRetryTask(
    private val scheduler: AttemptScheduler,
    private val attempt: Int
) : Runnable {
    override fun run() {
        val owner = scheduler.owner
        val start = System.currentTimeMillis()
        val fp = try {
            owner.fetchFp1Value(scheduler.context, scheduler.source)
        } catch (e: Throwable) {
            // errors is shared by every attempt of the chain, so the final result lists all
            // failures so far.
            scheduler.errors.add(e)
            owner.reportDs0Failure(scheduler.source.getSourceName(), e, attempt, System.currentTimeMillis() - start)
            if (owner.shouldRetry(scheduler.source, attempt, scheduler.maxAttempts, e)) {
                // retryIntervals is indexed from zero while attempts count from one, so after a
                // failed attempt 1 the delay is retryIntervals[0], and after attempt 2 it is
                // retryIntervals[1].
                scheduler(attempt + 1, (scheduler.retryIntervals[attempt - 1] as Number).toLong())
            } else {
                scheduler.callback(SourceExecutionResult(success = false, attempts = attempt, errors = scheduler.errors))
            }
            // Returning here keeps the success callback from also firing for a failed attempt.
            return
        }
        scheduler.callback(SourceExecutionResult(success = true, deviceFp1 = fp, attempts = attempt, errors = scheduler.errors))
    }
}
