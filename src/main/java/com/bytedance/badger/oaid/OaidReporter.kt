/*
 * Sends one oaid_info monitor event, and runCatching swallows any failure. Duration is clamped
 * before narrowing to Int, so -5 becomes 0 and 3000000000 becomes 2147483647.
 */
package com.bytedance.badger.oaid

import com.bytedance.badger.BadgerLog
import org.json.JSONObject

object OaidReporter {


    @JvmStatic
    fun reportOaidInfo(vendor: String, result: Int, duration: Long, limit: Int, error: String, type: String) {
        runCatching {
            BadgerLog.monitor("oaid_info",JSONObject().apply {
                put("isLimit", limit)
                put("vender", vendor)
                put("error", error)
                put("duration", duration.coerceIn(0, Int.MAX_VALUE.toLong()).toInt())
                put("result", result)
                put("type",type)
            })
        }
    }
}
