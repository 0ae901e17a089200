/*
 * Bound reference to a particular TicketGuardManager's ticketGuardInitParam; get returns that
 * property and set writes it back.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SetInitParamRef3(
    receiver: TicketGuardManager
) : MutablePropertyReference0Impl(
    receiver,
    TicketGuardManager::class.java,
    "ticketGuardInitParam",
    "getTicketGuardInitParam()Lcom/bytedance/android/sdk/bdticketguard/TicketGuardInitParam;",
    0
) {
    override fun get(): Any? = (receiver as TicketGuardManager).ticketGuardInitParam

    /**
     * Assigning null or a value that is not a TicketGuardInitParam fails at the cast before the
     * property changes.
     */
    override fun set(value: Any?) {
        (receiver as TicketGuardManager).ticketGuardInitParam = value as TicketGuardInitParam
    }
}
