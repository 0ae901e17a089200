/*
 * Carries a request's host, path, timing and context, and derives a whole-second timestamp for the
 * server.
 */
package com.bytedance.android.sdk.bdticketguard

/**
 * @param timing 时间戳
 */
open class RequestParam(
    val host: String,
    val path: String,
    val timing: Long = System.currentTimeMillis(),
    val requestContext: RequestContext?
) {
    /** 用于timestamp,传送到服务端 */
    val timestampToServerSeconds: Long
        get() {
            // Timing of zero or less falls back to the current clock; 1999 ms truncates to 1
            // second.
            return if (timing > 0) {
                timing / 1000
            } else {
                System.currentTimeMillis() / 1000
            }
        }
}
