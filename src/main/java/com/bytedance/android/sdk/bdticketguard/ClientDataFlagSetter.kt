/*
 * ORs a bit into a shared long flag when the value is true, so a false value leaves existing bits
 * untouched.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.Ref

internal class ClientDataFlagSetter(
    private val clientDataFlag: Ref.LongRef,
) : (Long, Boolean) -> Unit {

    override fun invoke(
        bit: Long,
        value: Boolean,
    ) {
        // Bits are only ever set here, never cleared.
        if (value) clientDataFlag.element = clientDataFlag.element or bit
    }
}
