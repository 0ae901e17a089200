/*
 * Builds the signed-in account's identity for feedback conversations: current() reads the login
 * service and maps the account type to a label, and key joins type, user and tenant into one
 * length-prefixed string, e.g. type "enterprise", user "u1", tenant "t9" gives
 * "10:enterprise2:u12:t9".
 */
package com.bytedance.trae.conversation.feedback

import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

internal data class FeedbackConversationAccount(
    val type: String,
    val userId: String,
    val tenantId: String,
) {
    // 每段以"长度:内容"拼接，避免不同字段组合产生相同的 key
    internal val key: String
        get() = listOf(type, userId, tenantId).joinToString(separator = "") { "${it.length}:$it" }

    companion object {
        fun current(): FeedbackConversationAccount? {
            // Returns null when the login service is not registered or has no account info.
            val service = ServiceManager.get().getService(ILoginService::class.java) ?: return null
            val accountInfo = service.getAccountInfo() ?: return null
            // A blank user id means there is no usable account, so no key can be built.
            if (accountInfo.userId.isBlank()) return null
            return FeedbackConversationAccount(
                type = when (accountInfo.accountType) {
                    AccountType.BYTEDANCE -> "bytecloud"
                    // Every other account type falls through to "public_cloud".
                    AccountType.TOB -> "enterprise"
                    else -> "public_cloud"
                },
                userId = accountInfo.userId,
                tenantId = accountInfo.tenantId,
            )
        }
    }
}
