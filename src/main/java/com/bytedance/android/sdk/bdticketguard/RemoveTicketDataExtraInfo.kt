/*
 * Builds, on demand, a JSON string holding the bean's ticket passed through mask(); the bean's
 * ticket is read only at that point.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

/**
 * 删除票据时的额外信息
 */

internal class RemoveTicketDataExtraInfo(
    private val ticketDataBean: TicketDataBean
) : (() -> String) {

    override fun invoke(): String {
        return JSONObject().apply {
            put("ticket", ticketDataBean.ticket.mask())
        }.toString()
    }
}
