/*
 * Immutable parameters for a key attestation run: a scene name, restart and reschedule flags,
 * initial delay and retry interval in milliseconds, an attempt cap, optional invalidation path and
 * log id, and an optional completion callback.
 */
package com.bytedance.android.sdk.bdticketguard.data

import com.bytedance.android.sdk.bdticketguard.AttestationResult

data class KeyAttestationParams(
    val scene: String,
    val shouldRestart: Boolean,
    val rescheduleIfNotStarted: Boolean,
    val initialDelayMs: Long,
    val retryIntervalMs: Long,
    val maxAttempts: Int,
    val invalidatePath: String? = null,
    val invalidateLogId: String? = null,
    val callback: ((Result<AttestationResult>, Int, Boolean) -> Unit)? = null
)
