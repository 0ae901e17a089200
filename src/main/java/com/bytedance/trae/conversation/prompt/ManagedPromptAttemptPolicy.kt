/*
 * Decides the next round step after one display attempt: Shown completes, TemporarilyBlocked
 * retries, and NotShown depends on the candidate type.
 */
package com.bytedance.trae.conversation.prompt

object ManagedPromptAttemptPolicy {
    fun afterAttempt(
        candidate: ManagedPromptCandidate,
        outcome: ManagedPromptDisplayOutcome,
    ): ManagedPromptRoundAction {
        return when (outcome) {
            ManagedPromptDisplayOutcome.Shown -> ManagedPromptRoundAction.Complete
            ManagedPromptDisplayOutcome.TemporarilyBlocked -> ManagedPromptRoundAction.Retry
            ManagedPromptDisplayOutcome.NotShown -> {
                // Only an unshown BillingUpgrade passes the round on to a lower-priority
                // candidate; any other unshown type ends it.
                if (candidate.type == ManagedPromptType.BillingUpgrade) {
                    ManagedPromptRoundAction.ContinueToLowerPriority
                } else {
                    ManagedPromptRoundAction.Complete
                }
            }
        }
    }
}
