/*
 * Decides whether a user should see an activity's showcase reward. resolve checks its inputs,
 * waits for payment status, fetches eligibility, reads stored frequency state and asks the
 * frequency policy, in that order. Any missing step or non-cancellation failure yields null. The
 * three dependencies are injectable lambdas that default to the billing coordinator, the
 * eligibility repository and the frequency store.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.conversation.billing.BillingUpgradePromptCoordinator
import java.util.concurrent.CancellationException

class CommercialActivityShowcaseResolver(
    private val awaitPayStatusReady: suspend () -> Boolean = {
        BillingUpgradePromptCoordinator.awaitReady(30_000L)
    },
    private val fetchEligibility: suspend (userId: String, commercialActivityId: String) -> CommercialActivityEligibility? =
        CommercialActivityEligibilityRepository()::fetchEligibility,
    private val readFrequency: (
        userId: String,
        activityId: String,
        appVersionCode: Int,
    ) -> CommercialActivityFrequencyState = CommercialActivityFrequencyStore::snapshot,
) {

    // showcaseRewardMaxShowCount is passed straight to the policy; 3 is used when the caller gives
    // none.
    suspend fun resolve(
        userId: String,
        activityId: String,
        appVersionCode: Int,
        showcaseRewardMaxShowCount: Int = 3,
    ): CommercialActivityShowcaseContent? {
        // Bad input, such as appVersionCode 0, returns null before any suspension or fetch.
        if (
            userId.isBlank() ||
            activityId.isBlank() ||
            appVersionCode <= 0
        ) {
            return null
        }

        return runCatching {
            // A false readiness result ends resolution with null before eligibility is fetched.
            if (!awaitPayStatusReady()) return@runCatching null
            val eligibility = fetchEligibility(userId, activityId) ?: return@runCatching null
            val state = readFrequency(userId, activityId, appVersionCode)
            // A fetched eligibility makes the activity eligible; the stored frequency state decides the rest.
            val decision = CommercialActivityFrequencyPolicy.decide(
                isActivityEligible = true,
                state = state,
                showcaseRewardMaxShowCount = showcaseRewardMaxShowCount,
            )
            if (!decision.showShowcaseReward) return@runCatching null

            // activityId comes from the fetched eligibility, not from the argument.
            CommercialActivityShowcaseContent(
                userId = userId,
                activityId = eligibility.activityId,
                rewardCredits = eligibility.rewardCredits,
            )
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            // Cancellation was rethrown above so that coroutine cancellation still propagates;
            // every other failure becomes null.
            null
        }
    }
}
