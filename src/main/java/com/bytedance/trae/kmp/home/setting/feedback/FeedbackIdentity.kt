/*
 * Builds an identity key by joining an account's trimmed type, tenant and user id.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackIdentity internal constructor(val value: String) {
    companion object {
        fun from(account: FeedbackAccount): FeedbackIdentity? {
            val type = account.accountType.trim()
            val userId = account.userId.trim()
            // Type and user id are required, and a blank one yields no identity.
            if (type.isEmpty() || userId.isEmpty()) return null
            // A blank tenant is dropped, so type "a", tenant " " and user "u" give "a:u".
            val identity = listOf(type, account.tenantId.trim(), userId)
                .filter { it.isNotEmpty() }
                .joinToString(":")
            return FeedbackIdentity(identity)
        }
    }
}
