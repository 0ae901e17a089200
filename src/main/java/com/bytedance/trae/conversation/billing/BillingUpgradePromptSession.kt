/*
 * Holds a user id and its prompt key, defaulting to BillingUpgradePromptPolicy.shownKey(userId).
 */
package com.bytedance.trae.conversation.billing

internal data class BillingUpgradePromptSession(
    val userId: String,
    val key: String = BillingUpgradePromptPolicy.shownKey(userId),
)
