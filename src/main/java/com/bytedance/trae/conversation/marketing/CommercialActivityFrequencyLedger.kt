/*
 * Stores commercial activity popup displays and showcase reward exposures in a per-user managed
 * prompt ledger. snapshot reads the ledger into a CommercialActivityFrequencyState for the policy.
 * recordPopupShown and recordShowcaseRewardExposure write to it after display. All three derive
 * their keys from the same prefixed activity id, so reads and writes match. Blank ids skip the
 * ledger, and so does a version code of zero or less for the popup calls.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.conversation.prompt.ManagedPromptCandidate
import com.bytedance.trae.conversation.prompt.ManagedPromptLedgerAccess
import com.bytedance.trae.conversation.prompt.ManagedPromptType

internal class CommercialActivityFrequencyLedger(
    private val ledger: ManagedPromptLedgerAccess
) {
    fun snapshot(
        userId: String,
        activityId: String,
        appVersionCode: Int
    ): CommercialActivityFrequencyState {
        // An invalid scope is flagged invalid and reports the popup as already shown, so the
        // policy answers Ineligible.
        if (!isValidPopupScope(userId, activityId, appVersionCode)) {
            return CommercialActivityFrequencyState(
                isScopeValid = false,
                popupShownForAppVersion = true,
                showcaseRewardExposureCount = 0,
                lastActivePopupShownAtMillis = 0L
            )
        }
        val state = ledger.snapshot(userId)
        // A missing or negative count reads as 0, and the last shown time comes from the user's
        // whole ledger snapshot, not from this activity.
        return CommercialActivityFrequencyState(
            isScopeValid = true,
            popupShownForAppVersion =
                state.hasShownAtLeast(popupCandidate(activityId, appVersionCode)),
            showcaseRewardExposureCount =
                (state.counters[showcaseRewardCounterKey(activityId)] ?: 0).coerceAtLeast(0),
            lastActivePopupShownAtMillis = state.lastShownAtMillis
        )
    }

    fun recordPopupShown(
        userId: String,
        activityId: String,
        appVersionCode: Int,
        shownAtMillis: Long = System.currentTimeMillis()
    ) {
        if (!isValidPopupScope(userId, activityId, appVersionCode)) return
        ledger.recordShown(
            userId = userId,
            candidate = popupCandidate(activityId, appVersionCode),
            shownAtMillis = shownAtMillis
        )
    }

    /**
     * Returns the count the ledger reports, or 0 without writing when an id is blank; the app
     * version plays no part here.
     */
    fun recordShowcaseRewardExposure(userId: String, activityId: String): Int {
        if (userId.isBlank() || activityId.isBlank()) return 0
        return ledger.incrementCounter(
            userId = userId,
            key = showcaseRewardCounterKey(activityId),
            maxValue = Int.MAX_VALUE
        )
    }

    private fun isValidPopupScope(
        userId: String,
        activityId: String,
        appVersionCode: Int
    ): Boolean {
        return userId.isNotBlank() && activityId.isNotBlank() && appVersionCode > 0
    }

    /**
     * snapshot and recordPopupShown both build the candidate here, so they address the same entry.
     */
    internal fun popupCandidate(activityId: String, appVersionCode: Int): ManagedPromptCandidate {
        return ManagedPromptCandidate(
            type = ManagedPromptType.MobileIdeGuide,
            campaignId = "$POPUP_CAMPAIGN_PREFIX$activityId",
            campaignVersion = appVersionCode
        )
    }

    private fun showcaseRewardCounterKey(activityId: String): String {
        return "$SHOWCASE_REWARD_COUNTER_PREFIX$activityId"
    }

    private companion object {
        const val POPUP_CAMPAIGN_PREFIX = "mobile_ide_guide_activity_2:"
        const val SHOWCASE_REWARD_COUNTER_PREFIX = "commercial_activity_showcase_2:"
    }
}
