// Stand-in for the account SDK's ticket-guard helper: turns header lists between the ticket-guard SDK's and the
// account SDK's header types.
package com.bytedance.sdk.account.utils

import com.bytedance.android.sdk.bdticketguard.TTHeader

object TicketGuardUtils {
    @JvmStatic
    fun convertToTokenHeader(headers: List<TTHeader>?): List<com.ss.android.TTHeader>? =
        headers?.map { com.ss.android.TTHeader(it.name, it.value) }

    @JvmStatic
    fun convertToTicketGuardHeader(headers: List<com.ss.android.TTHeader>?): List<TTHeader>? =
        headers?.map { TTHeader(it.name, it.value) }
}
