package com.bytedance.android.sdk.bdticketguard

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Passes a Boolean completion result on to onFinish of an optional TicketInitCallback, doing
 * nothing when the callback is null.
 */
internal class TryInitEncryptionCallback(
    private val callback: TicketInitCallback?
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        callback?.onFinish(success)
    }
}
