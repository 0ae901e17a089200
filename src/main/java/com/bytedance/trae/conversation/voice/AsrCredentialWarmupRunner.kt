/*
 * Launches a credential load in the given scope and logs only its outcome, never handing the
 * credential back to the caller. warmup returns at once; each call starts a separate load, and a
 * failure is logged as its lowercase reason name.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.utils.logger.FLogger
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AsrCredentialWarmupRunner(
    private val scope: CoroutineScope,
    private val loadCredential: suspend () -> AsrCredentialResult
) {

    fun warmup() {
        scope.launch {
            try {
                when (val result = loadCredential.invoke()) {
                    is AsrCredentialResult.Success -> FLogger.d(TAG, "credential warmup completed: status=success")
                    is AsrCredentialResult.Failure -> FLogger.w(
                        TAG,
                        "credential warmup completed: status=${result.reason.name.lowercase(Locale.ROOT)}"
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope still stops the coroutine instead of logging it
                // as a failure.
                throw e
            } catch (throwable: Throwable) {
                FLogger.w(TAG, "credential warmup completed: status=unexpected_failure")
            }
        }
    }

    companion object {
        private const val TAG = "AsrCredentialWarmup"
    }
}
