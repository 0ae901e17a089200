/*
 * Predicate that tells whether a TicketGuardInitParam comes from the account ticketguard package.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object IsAccountParam : Lambda<Boolean>(1), Function1<TicketGuardInitParam, Boolean> {
    override fun invoke(param: TicketGuardInitParam): Boolean {
        // This uses the runtime class name, so a subclass declared in another package yields
        // false.
        val name = param.javaClass.name
        return name.startsWith("com.bytedance.sdk.account.ticketguard")
    }
}
