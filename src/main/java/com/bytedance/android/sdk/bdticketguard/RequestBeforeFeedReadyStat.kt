/*
 * Reports the cached counts of requests made before feed ready as a single event, then empties the
 * cache.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.Gson

internal object RequestBeforeFeedReadyStat : () -> Unit {
    override fun invoke() {
        try {
            // total_count is the sum of the map's values, so a map of {a:2, b:3} gives 5; record
            // holds the whole map as JSON.
            val sum = TicketGuardEventHelper.requestBeforeFeedReadyEventCache.values.sum()
            val str =
                Gson().toJson(TicketGuardEventHelper.requestBeforeFeedReadyEventCache)
            val eventParam = jsonObjectOf(
                "total_count" to sum,
                "record" to str
            )
            TicketGuardEventHelper.onEvent(
                "bdtg_feed_ready_stat",
                eventParam
            )
            // The cache is cleared only after onEvent returns; if anything throws, the counts are
            // kept and the error is logged.
            TicketGuardEventHelper.requestBeforeFeedReadyEventCache.clear()
        } catch (e: Exception) {
            TGLog.e("TicketGuardEventHelper", "monitor error", e)
        }
    }
}
