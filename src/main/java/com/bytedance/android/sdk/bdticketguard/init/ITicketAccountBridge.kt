/*
 * Account-side IService bridge that may supply ticket guard init parameters and sets up ticket
 * guard for a context, returning success.
 */
package com.bytedance.android.sdk.bdticketguard.init

import android.content.Context
import com.bytedance.android.sdk.bdticketguard.TicketGuardInitParam
import com.bytedance.news.common.service.manager.IService

/**
 * 账号侧桥接，提供ticket初始化参数
 */
interface ITicketAccountBridge : IService {
    fun getTicketInitParam(): TicketGuardInitParam?
    fun setupTicketGuard(context: Context): Boolean
}
