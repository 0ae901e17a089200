/*
 * Lists the three user states that billing upgrade code distinguishes.
 */
package com.bytedance.trae.conversation.billing

internal enum class BillingUpgradeUserState {
    NoFastRequests,
    HasFastRequests,
    Express,
}
