package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import kotlinx.coroutines.withContext

internal class ProviderContentLoader(
    private val manager: TicketGuardManager
) {

    // Loads the REE provider first, then returns the result of loading the TEE provider.
    suspend fun load(): Any? {
        // The two loads run one after the other on separate dispatchers, and the REE result is
        // discarded.
        withContext(TicketInitThreadManager.initDispatcher(true)) {
            manager.loadRee("ticket_network")
        }
        return withContext(TicketInitThreadManager.initDispatcher(false)) {
            manager.loadTee("ticket_network")
        }
    }
}
