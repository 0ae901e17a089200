/*
 * Bound mutable property reference to one TicketGuardManager's ticketGuardInitParam, so that
 * property can be read or assigned through the KMutableProperty0 interface.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class IsInitializedInitParamRef(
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
     * The value is cast to non-null TicketGuardInitParam, so null or another type throws instead
     * of being stored.
     */
    override fun set(value: Any?) {
        (receiver as TicketGuardManager).ticketGuardInitParam = value as TicketGuardInitParam
    }
}
