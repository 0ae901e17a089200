/*
 * Bound mutable property reference to a given TicketGuardManager's ticketGuardInitParam; get and
 * set both go straight to that manager's property.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnEventInitParamRef(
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
     * The cast to non-null TicketGuardInitParam means assigning null or any other type throws
     * rather than storing it.
     */
    override fun set(value: Any?) {
        (receiver as TicketGuardManager).ticketGuardInitParam = value as TicketGuardInitParam
    }
}
