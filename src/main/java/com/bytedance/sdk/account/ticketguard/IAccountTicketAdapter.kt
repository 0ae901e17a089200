/*
 * Service contract for ticket-guard setup: one call creates the instance, and two others run
 * initialisation or pre-initialisation, reporting success through an optional callback.
 */
package com.bytedance.sdk.account.ticketguard

import android.content.Context
import com.bytedance.news.common.service.manager.IService
import kotlin.Unit

interface IAccountTicketAdapter : IService {
    fun initInstance(context: Context?)

    fun initTicketGuard(context: Context, completion: ((success: Boolean) -> Unit)?)

    fun preInitTicketGuard(context: Context?, completion: ((success: Boolean) -> Unit)?)
}
