// Stand-in for the maker's ticket-guard SDK types the tree's files use: its shared Gson, the client data of a signed
// request, the server data of a ticket, and the exception that ends retries.
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.Gson

internal val gson: Gson by lazy(TicketGuardGsonFactory)

/** Thrown where retrying cannot help: a retry executor stops at once. */
open class NonRetryableException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

data class ClientData(
    val requestContent: String,
    val userAgent: String,
    val timestamp: Long,
    val tsSign: String,
    val tsSignRee: String,
    val requestSign: String,
    val requestSignRee: String,
    val reeOptAbGroup: String? = null,
    val extraInfo: String? = null,
)

/** What a provider response hands out in `bd-ticket-guard-server-data` (v1: one ticket; v2: a list). */
interface ServerData
