// Stand-in for the maker's ticket-guard SDK manager base (with what a consumer response's headers tell it) and its levelled logger interface.
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootTask

abstract class TicketGuardManager {
    @Volatile
    var ticketGuardInitParam: TicketGuardInitParam? = null
    val logger: ILogger? get() = ticketGuardInitParam?.logger

    /** True once the keys are set up and requests can be signed. */
    abstract fun isInitialized(): Boolean

    /** Tasks to run once the app's boot has finished (TicketGuardBootFinishManager). */
    open fun getBootTasks(): List<TicketGuardBootTask> = emptyList()

    /** A consumer response told that the TEE sign failed ([reason]). */
    abstract fun setTeeEverFail(reason: String)

    /** A consumer response of [path] (log id [logId]) told whether the server invalidated the key attestation. */
    abstract fun invalidateAttestsByHeader(invalidateAttests: Int?, path: String, logId: String?)
}

interface ITicketGuardLogger : ILogger {
    override fun log(tag: String, msg: String) = log(android.util.Log.DEBUG, tag, msg, null)

    fun log(level: Int, tag: String, msg: String, throwable: Throwable?)
}
