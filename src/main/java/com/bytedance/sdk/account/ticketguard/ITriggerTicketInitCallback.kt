/*
 * A fun interface, so a Kotlin lambda taking the Boolean can implement it.
 */
package com.bytedance.sdk.account.ticketguard

/**
 * Told once whether the ticket guard's init succeeded.
 */
fun interface ITriggerTicketInitCallback {
    fun onReturn(result: Boolean)
}
