/*
 * Either carries a BillingUpgradeUserState on success or signals a retryable failure with no
 * state.
 */
package com.bytedance.trae.conversation.billing

internal sealed interface BillingUpgradeUserStateResult {
    data class Success(val userState: BillingUpgradeUserState) : BillingUpgradeUserStateResult

    data object RetryableFailure : BillingUpgradeUserStateResult
}
