/*
 * Yields error code -1001 with a message saying doAttestation needs a background thread.
 */
package com.bytedance.android.sdk.bdticketguard

@Suppress("FunctionName")
private object BackgroundThreadRequiredError : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        return -1001 to "doAttestation must be called on a background thread"
    }
}
