/*
 * Yields error code -1002 with a message naming the TEE init state captured at construction.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTaskState

@Suppress("FunctionName")
private class TeeNotInitError(private val teeState: InitTaskState) : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        return -1002 to "TEE not init, current state: $teeState"
    }
}
