/*
 * Wraps one TicketGuardSettings flag in a field-free singleton implementing () -> Boolean.
 */
package com.bytedance.android.sdk.bdticketguard.setting

/**
 * 每次调用时读取 [TicketGuardSettings._enableReeInitOpt] 的当前值。
 */
internal object EnableReeInitOptGetter : () -> Boolean {
    override fun invoke(): Boolean = TicketGuardSettings._enableReeInitOpt.invoke()
}
