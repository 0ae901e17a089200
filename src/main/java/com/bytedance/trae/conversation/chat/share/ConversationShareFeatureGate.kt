/*
 * Decides whether conversation sharing is offered: it is off when AppHost reports an overseas
 * build, off when the login service or its account info is missing, and on only for
 * AccountType.TOC accounts.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object ConversationShareFeatureGate {
  fun isEnabled(): Boolean {
    if (AppHost.isOversea()) return false

    val loginService = ServiceManager.get().getService(ILoginService::class.java)
    val accountInfo = loginService?.accountInfo ?: return false
    return accountInfo.accountType == AccountType.TOC
  }
}
