/*
 * Account bridge for the ticket-guard library, whose init parameters and setup step both come from
 * AccountTicketGuardHelper.
 */
package com.bytedance.sdk.account.ticketguard

import android.content.Context
import com.bytedance.android.sdk.bdticketguard.TicketGuardInitParam
import com.bytedance.android.sdk.bdticketguard.init.ITicketAccountBridge

class TicketAccountBridgeImpl : ITicketAccountBridge {
    override fun getTicketInitParam(): TicketGuardInitParam? {
        return AccountTicketGuardHelper.getTicketInitParam()
    }

    override fun setupTicketGuard(context: Context): Boolean {
        AccountTicketGuardHelper.setupTicketGuard(context)
        // Always returns true, because nothing from the helper call is consulted.
        return true
    }

}
