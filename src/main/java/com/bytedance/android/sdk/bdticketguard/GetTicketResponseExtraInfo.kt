/*
 * Builds, on demand, a JSON string holding the ticket and ts_sign values, each passed through
 * mask() before being written.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

/**
 * 获取票据响应时的额外信息
 */
internal class GetTicketResponseExtraInfo(
    private val ticket: String,
    private val tsSign: String
) : (() -> String) {

    override fun invoke() = JSONObject().apply {
        put("ticket", ticket.mask())
        put("ts_sign", tsSign.mask())
    }.toString()
}
