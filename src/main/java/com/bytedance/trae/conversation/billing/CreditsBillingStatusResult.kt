/*
 * Either reports whether credits billing is on, or a retryable failure carrying no flag.
 */
package com.bytedance.trae.conversation.billing

internal sealed interface CreditsBillingStatusResult {
    data class Success(
        val isCreditsBilling: Boolean,
    ) : CreditsBillingStatusResult

    data object RetryableFailure : CreditsBillingStatusResult
}
