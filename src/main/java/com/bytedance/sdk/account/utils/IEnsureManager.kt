/*
 * Contract for reporting an unexpected code path with an optional throwable, message and string
 * data.
 */
package com.bytedance.sdk.account.utils

internal interface IEnsureManager {
    fun ensureNotReachHere(tr: Throwable?, message: String?, data: Map<String, String?>?)
}
