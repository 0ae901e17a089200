/*
 * Hook for reporting states that should be unreachable; the throwable, message and extra string
 * data may each be null.
 */
package com.bytedance.android.sdk.bdticketguard.init

/**
 * 上报不应到达的异常情况
 */
interface ITicketEnsureManager {
    fun ensureNotReachHere(tr: Throwable?, message: String?, data: Map<String, String>?)
}
