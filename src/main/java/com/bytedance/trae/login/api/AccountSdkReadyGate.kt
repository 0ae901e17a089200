/*
 * A one-shot gate: markReady completes a shared deferred, and awaitReady suspends until that
 * happens or for at most five seconds. Calls to markReady after the first change nothing.
 */
package com.bytedance.trae.login.api

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** Lets the login code wait until the account SDK has been set up at the app's start. */
object AccountSdkReadyGate {
    private const val WAIT_MILLIS = 5_000L

    private val ready = CompletableDeferred<Unit>()

    /** Called once the account SDK is set up. */
    @JvmStatic
    fun markReady() {
        ready.complete(Unit)
    }

    /** True once the SDK is ready; false when it is not ready within the wait. */
    suspend fun awaitReady(): Boolean = withTimeoutOrNull(WAIT_MILLIS) { ready.await() } != null
}
