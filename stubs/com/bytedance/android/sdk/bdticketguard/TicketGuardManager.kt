// Stand-in for the maker's ticket-guard SDK manager base, its init param and its levelled logger interface.
package com.bytedance.android.sdk.bdticketguard

import android.content.Context

abstract class TicketGuardManager {
    @Volatile
    var ticketGuardInitParam: TicketGuardInitParam? = null
    val logger: ILogger? get() = ticketGuardInitParam?.logger
}

class TicketGuardInitParam(val applicationContext: Context, val logger: ILogger? = null)

interface ITicketGuardLogger : ILogger {
    fun log(level: Int, tag: String, msg: String, throwable: Throwable?)
}
