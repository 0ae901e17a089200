package com.bytedance.sdk.account.monitor.api

/**
 * The return value tells callers whether any reporter actually received the report.
 */
interface IAccountEnsureManager {
    /**
     * Reports that code reached a branch that should never be reached.
     * @param tr throwable describing the unexpected state.
     * @param message describes where the branch was reached.
     * @param data extra data to report, may be null.
     * @return whether the report was handled.
     */
    fun ensureNotReachHere(tr: Throwable, message: String, data: Map<String, String>?): Boolean
}
