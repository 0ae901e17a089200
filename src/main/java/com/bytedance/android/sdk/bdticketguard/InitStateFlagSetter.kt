/*
 * Packs an init task state into a two-bit field of a shared long flag at the given bit offset.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import kotlin.jvm.internal.Ref

internal class InitStateFlagSetter(
    private val clientDataFlag: Ref.LongRef,
) : (Int, InitTaskState) -> Unit {

    override fun invoke(
        offset: Int,
        initState: InitTaskState,
    ) {
        // SUCCESS maps to 3, FAILED to 1, and NOT_STARTED or any other state to 0.
        val v = when {
            initState == InitTaskState.SUCCESS -> 3L
            initState == InitTaskState.FAILED -> 1L
            initState == InitTaskState.NOT_STARTED -> 0L
            else -> 0L
        }
        // For example, FAILED at offset 4 ORs in 0x10; since bits are only ORed in, writing FAILED
        // then SUCCESS at one offset still yields 3.
        clientDataFlag.element = clientDataFlag.element or ((v and 0x3L) shl offset)
    }
}
