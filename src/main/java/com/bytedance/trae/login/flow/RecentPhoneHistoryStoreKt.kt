/*
 * Guards a CancellableContinuation against resuming twice, because success and failure share one
 * AtomicBoolean and the first call to claim it wins.
 */
@file:JvmName("RecentPhoneHistoryStoreKt")

package com.bytedance.trae.login.flow

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

// Resumes only the first time and only while the continuation is still active.
internal fun <T> CancellableContinuation<T>.resumeOnce(
    completed: AtomicBoolean,
    value: T
) {
    // The flag is claimed before isActive is checked, so after a cancellation no later call
    // resumes either.
    if (completed.compareAndSet(false, true) && isActive) {
        resume(value)
    }
}

internal fun <T> CancellableContinuation<T>.resumeExceptionOnce(
    completed: AtomicBoolean,
    throwable: Throwable
) {
    if (completed.compareAndSet(false, true) && isActive) {
        resumeWithException(throwable)
    }
}
