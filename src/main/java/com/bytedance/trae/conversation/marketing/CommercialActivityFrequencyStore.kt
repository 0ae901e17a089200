/*
 * A single process-wide object forwards every call unchanged to one shared frequency ledger. All
 * callers therefore read and write the same popup and showcase-exposure records, keyed by user,
 * activity and app version.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.conversation.prompt.ManagedPromptCandidate
import com.bytedance.trae.conversation.prompt.ManagedPromptLedgerStore

object CommercialActivityFrequencyStore {

    /**
     * Built once, over the prompt ledger store that holds the records.
     */
    private val ledger = CommercialActivityFrequencyLedger(ManagedPromptLedgerStore)

    fun snapshot(
        userId: String,
        activityId: String,
        appVersionCode: Int,
    ): CommercialActivityFrequencyState = ledger.snapshot(
        userId = userId,
        activityId = activityId,
        appVersionCode = appVersionCode,
    )

    fun recordPopupShown(
        userId: String,
        activityId: String,
        appVersionCode: Int,
        shownAtMillis: Long = System.currentTimeMillis(),
    ) {
        // When shownAtMillis is omitted, the wall-clock time of the call is recorded.
        ledger.recordPopupShown(
            userId = userId,
            activityId = activityId,
            appVersionCode = appVersionCode,
            shownAtMillis = shownAtMillis,
        )
    }

    fun recordShowcaseRewardExposure(userId: String, activityId: String): Int =
        ledger.recordShowcaseRewardExposure(userId, activityId)

    /**
     * Builds a prompt candidate from the activity and app version only; no user id is involved.
     */
    fun popupCandidate(activityId: String, appVersionCode: Int): ManagedPromptCandidate =
        ledger.popupCandidate(activityId, appVersionCode)
}
