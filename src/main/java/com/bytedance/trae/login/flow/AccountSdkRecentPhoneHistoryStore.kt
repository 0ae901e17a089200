/*
 * Exposes the account SDK's recent phone login history as suspend calls for loading and deleting
 * records. Each call first waits on the SDK readiness gate, then moves to the IO dispatcher and
 * turns the API's success and error callbacks into a single coroutine result. An atomic flag is
 * shared by the callbacks, the cancellation handler and the catch block, and is passed to every
 * resume call.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.api.AccountSdkReadyGate
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The API and the readiness check are constructor parameters with defaults, so other
 * implementations can be supplied in their place.
 */
class AccountSdkRecentPhoneHistoryStore(
    private val api: AccountSdkPhoneHistoryApi = DefaultAccountSdkPhoneHistoryApi(),
    private val awaitAccountSdkReady: suspend () -> Boolean = { AccountSdkReadyGate.awaitReady() },
) : RecentPhoneHistoryStore {
    override suspend fun load(): List<RecentPhoneLoginRecord> {
        // If the SDK never reports ready, load returns an empty list and the API is not called.
        if (!awaitAccountSdkReady()) {
            return emptyList()
        }
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val callbackResumed = AtomicBoolean(false)
                // Cancellation sets the same flag that every later resume call receives.
                continuation.invokeOnCancellation { callbackResumed.set(true) }
                try {
                    api.queryAll(
                        onSuccess = { records -> continuation.resumeOnce(callbackResumed, records) },
                        onError = { errorCode, errorMsg ->
                            // Error code -3 is treated as an empty history rather than a failure.
                            if (errorCode == -3) {
                                continuation.resumeOnce(callbackResumed, emptyList())
                            } else {
                                continuation.resumeExceptionOnce(
                                    callbackResumed,
                                    RecentPhoneHistoryException(errorCode, errorMsg),
                                )
                            }
                        },
                    )
                } catch (error: Throwable) {
                    // A synchronous throw from queryAll resumes the coroutine with that same
                    // error, so it surfaces from load.
                    continuation.resumeExceptionOnce(callbackResumed, error)
                }
            }
        }
    }

    override suspend fun delete(phoneNumber: String): Boolean {
        // As with load, an SDK that is not ready means no API call, and the result is false.
        if (!awaitAccountSdkReady()) {
            return false
        }
        return withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val callbackResumed = AtomicBoolean(false)
                continuation.invokeOnCancellation { callbackResumed.set(true) }
                try {
                    api.deleteByInfo(
                        phoneNumber = phoneNumber,
                        onSuccess = { continuation.resumeOnce(callbackResumed, true) },
                        onError = { _, _ -> continuation.resumeOnce(callbackResumed, false) },
                    )
                } catch (_: Throwable) {
                    // Every error code and every thrown exception maps to false, so callers cannot
                    // tell the causes of failure apart.
                    continuation.resumeOnce(callbackResumed, false)
                }
            }
        }
    }

}
