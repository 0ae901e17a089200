/*
 * Implements IAccountTicketAdapter by forwarding each call to AccountTicketGuardHelper, together
 * with its context and optional completion callback. The class holds no state of its own.
 */
package com.bytedance.sdk.account.ticketguard

import android.content.Context
import kotlin.Unit

class AccountTicketAdapterImpl : IAccountTicketAdapter {
    override fun initInstance(context: Context?) {
        AccountTicketGuardHelper.initTicketInstance(context)
    }

    override fun initTicketGuard(context: Context, completion: ((success: Boolean) -> Unit)?) {
        AccountTicketGuardHelper.initTicketGuard(context, completion)
    }

    override fun preInitTicketGuard(context: Context?, completion: ((success: Boolean) -> Unit)?) {
        AccountTicketGuardHelper.preinitTicketGuard(context, completion)
    }
}
