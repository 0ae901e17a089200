/*
 * Yields error code -1004 with a message that reeKey is empty.
 */
package com.bytedance.android.sdk.bdticketguard

@Suppress("FunctionName")
private object ReeKeyEmptyError : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        return -1004 to "reeKey is empty"
    }
}
