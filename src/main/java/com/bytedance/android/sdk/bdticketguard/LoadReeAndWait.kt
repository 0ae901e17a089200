/*
 * Suspending extension that delegates to loadRee with the fixed "ticket_network" argument.
 */
package com.bytedance.android.sdk.bdticketguard

suspend fun TicketGuardManager.loadReeAndWait() {
    loadRee("ticket_network")
}
