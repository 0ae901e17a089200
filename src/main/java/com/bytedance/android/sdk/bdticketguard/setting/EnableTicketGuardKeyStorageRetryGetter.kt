/*
 * Exposes one TicketGuardSettings flag as a field-free singleton that can be passed wherever a ()
 * -> Boolean is expected.
 */
package com.bytedance.android.sdk.bdticketguard.setting

/**
 * 每次调用时读取 [TicketGuardSettings._enableTicketGuardKeyStorageRetry] 的当前值。
 */
internal object EnableTicketGuardKeyStorageRetryGetter : () -> Boolean {
    override fun invoke(): Boolean = TicketGuardSettings._enableTicketGuardKeyStorageRetry.invoke()
}
