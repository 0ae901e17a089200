/*
 * Wraps one TicketGuardSettings string in a field-free singleton implementing () -> String.
 */
package com.bytedance.android.sdk.bdticketguard.setting

/**
 * 每次调用时读取 [TicketGuardSettings._reeAbGroup] 的当前值。
 */
internal object ReeAbGroupGetter : () -> String {
    override fun invoke(): String = TicketGuardSettings._reeAbGroup.invoke()
}
