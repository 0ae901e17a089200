/*
 * Yields error code -1004 with a message that teeKey is empty.
 */
package com.bytedance.android.sdk.bdticketguard

@Suppress("FunctionName")
private object TeeKeyEmptyError : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        return -1004 to "teeKey is empty"
    }
}
