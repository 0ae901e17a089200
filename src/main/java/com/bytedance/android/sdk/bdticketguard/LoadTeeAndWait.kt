/*
 * Suspending extension that delegates to loadTee with the fixed "ticket_network" argument.
 */
package com.bytedance.android.sdk.bdticketguard

suspend fun TicketGuardManager.loadTeeAndWait() {
    loadTee("ticket_network")
}
