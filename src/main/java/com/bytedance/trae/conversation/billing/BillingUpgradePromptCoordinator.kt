/*
 * A process-wide gate built on one CompletableDeferred. awaitReady suspends until the deferred
 * completes, and markReady completes it. reset swaps in a new deferred only when the current one
 * is already complete, so callers waiting on an open gate keep waiting on the same deferred.
 */
package com.bytedance.trae.conversation.billing

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds sends until the billing upgrade prompts are known. The app has no upgrade-prompt source,
 * so it is ready from the start; [markReady] opens it again after a [reset].
 */
object BillingUpgradePromptCoordinator {
    @Volatile
    private var ready = CompletableDeferred(Unit)

    fun reset() {
        if (ready.isCompleted) ready = CompletableDeferred()
    }

    fun markReady() {
        ready.complete(Unit)
    }

    /** Waits until ready, or until [timeoutMs] passed when given. */
    suspend fun awaitReady(timeoutMs: Long? = null) {
        // When a timeout is given and runs out, the call simply returns; the caller is not told
        // whether the gate was ready.
        if (timeoutMs == null) ready.await() else withTimeoutOrNull(timeoutMs) { ready.await() }
    }
}
