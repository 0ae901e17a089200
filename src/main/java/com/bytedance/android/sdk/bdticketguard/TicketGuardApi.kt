/*
 * Holds one process-wide volatile TicketGuardService, which stays null until register stores it. A
 * later register replaces it.
 */
package com.bytedance.android.sdk.bdticketguard

/**
 * Bind API for ticket-guard
 */
object TicketGuardApi {

    @Volatile
    private var service: TicketGuardService? = null

    fun getService(): TicketGuardService? = service

    /**
     * 通过api进行注册service
     */
    fun register(service: TicketGuardService) {
        this.service = service
    }

}
