/*
 * Yields error code -1002 with a message naming the REE init state captured at construction.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTaskState

@Suppress("FunctionName")
private class ReeNotInitError(private val reeState: InitTaskState) : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        return -1002 to "REE not init, current state: $reeState"
    }
}
