package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager

import kotlinx.coroutines.withContext

// Loads REE first, then TEE; the result of the TEE load is returned.
@JvmSynthetic
internal suspend fun MainTicketGuardManager.loadNetworkTickets(): Any? {
    // withContext waits for the REE load, so TEE starts after it; an exception here skips TEE.
    withContext(TicketInitThreadManager.initDispatcher(true)) {
        loadRee("ticket_network")
    }

    return withContext(TicketInitThreadManager.initDispatcher(false)) {
        loadTee("ticket_network")
    }
}
