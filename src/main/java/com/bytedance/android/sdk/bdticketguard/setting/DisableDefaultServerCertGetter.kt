/*
 * Exposes one TicketGuardSettings flag as a field-free singleton usable wherever a () -> Boolean
 * is expected.
 */
package com.bytedance.android.sdk.bdticketguard.setting

/**
 * 每次调用时读取 [TicketGuardSettings._disableDefaultServerCert] 的当前值。
 */
internal object DisableDefaultServerCertGetter : () -> Boolean {
    override fun invoke(): Boolean = TicketGuardSettings._disableDefaultServerCert.invoke()
}
