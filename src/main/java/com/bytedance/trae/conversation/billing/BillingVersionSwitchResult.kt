/*
 * Reports a billing version switch as succeeded or as a retryable failure.
 */
package com.bytedance.trae.conversation.billing

internal sealed interface BillingVersionSwitchResult {
    data object Success : BillingVersionSwitchResult

    data object RetryableFailure : BillingVersionSwitchResult
}
