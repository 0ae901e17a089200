/*
 * Suspends until the lifecycle has stayed RESUMED for delayMs, calls onCompletion once, then
 * returns; leaving RESUMED early cancels the delay and the count starts over on the next resume.
 */
package com.bytedance.trae.conversation.devices.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun runConnectionSuccessWhenResumed(
    lifecycle: Lifecycle,
    delayMs: Long,
    onCompletion: () -> Unit,
) {
    coroutineScope {
        val completion = CompletableDeferred<Unit>()
        val lifecycleJob = launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                delay(delayMs)
                // complete succeeds only the first time, so onCompletion cannot run twice even if
                // the block reruns.
                if (completion.complete(Unit)) {
                    onCompletion()
                }
            }
        }
        try {
            completion.await()
        } finally {
            lifecycleJob.cancelAndJoin()
        }
    }
}
