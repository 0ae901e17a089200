/*
 * Builds device subtitle content for a user and activity, or returns null. It checks the inputs
 * first, then waits for readiness, fetches eligibility, reads a frequency snapshot and asks
 * CommercialActivityFrequencyPolicy for a decision, in that order. The three steps are constructor
 * lambdas with defaults, so callers can swap them.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.conversation.billing.BillingUpgradePromptCoordinator
import java.util.concurrent.CancellationException

class CommercialActivityDeviceSubtitleResolver(
    private val awaitPayStatusReady: suspend () -> Boolean = {
        BillingUpgradePromptCoordinator.awaitReady(5000L)
    },
    private val fetchEligibility: suspend (String, String) -> CommercialActivityEligibility? =
        CommercialActivityEligibilityRepository()::fetchEligibility,
    private val readFrequency: (String, String, Int) -> CommercialActivityFrequencyState =
        CommercialActivityFrequencyStore::snapshot,
) {
    suspend fun resolve(
        userId: String,
        activityId: String,
        appVersionCode: Int,
        showcaseRewardMaxShowCount: Int = 3,
    ): CommercialActivityDeviceSubtitleContent? {
        return try {
            // Example: appVersionCode 0 returns null before any lambda runs.
            if (userId.isBlank() || activityId.isBlank() || appVersionCode <= 0) {
                null
            } else if (!awaitPayStatusReady()) {
                null
            } else {
                // The early return leaves resolve with null when no eligibility is found.
                val eligibility = fetchEligibility(userId, activityId) ?: return null
                val frequencyState = readFrequency(userId, activityId, appVersionCode)
                // isActivityEligible is fixed to true because a null eligibility has already
                // returned above.
                val frequencyDecision = CommercialActivityFrequencyPolicy.decide(
                    isActivityEligible = true,
                    state = frequencyState,
                    showcaseRewardMaxShowCount = showcaseRewardMaxShowCount,
                )
                if (!frequencyDecision.showDeviceSubtitle) {
                    null
                } else {
                    // activityId is taken from the fetched eligibility, not from the argument.
                    CommercialActivityDeviceSubtitleContent(
                        userId = userId,
                        activityId = eligibility.activityId,
                        rewardCredits = eligibility.rewardCredits,
                    )
                }
            }
        } catch (cancellationException: CancellationException) {
            // Rethrown so that coroutine cancellation escapes, while every other Throwable yields
            // null.
            throw cancellationException
        } catch (_: Throwable) {
            null
        }
    }
}
