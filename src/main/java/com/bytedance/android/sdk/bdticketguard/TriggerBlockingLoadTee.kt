/*
 * Calls loadTee("ticket_network") either in the caller's context or, when isSubThread is true, on
 * the init dispatcher.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import kotlinx.coroutines.withContext

/**
 * isCritical is only used on the sub-thread path, where it goes to initDispatcher; the result is
 * whatever loadTee returns.
 */
internal suspend fun TicketGuardManager.triggerBlockingLoadTee(isSubThread: Boolean, isCritical: Boolean) = if (isSubThread) withContext(TicketInitThreadManager.initDispatcher(isCritical)) {
    loadTee("ticket_network")
} else {
    loadTee("ticket_network")
}
