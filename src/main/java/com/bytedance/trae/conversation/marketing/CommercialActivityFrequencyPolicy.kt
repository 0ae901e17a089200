/*
 * Turns eligibility and a frequency snapshot into display decisions. The popup is limited to one
 * per app version and held back for 24 hours after the last shown prompt, and the showcase reward
 * is capped by its exposure count.
 */
package com.bytedance.trae.conversation.marketing

internal object CommercialActivityFrequencyPolicy {
    const val ACTIVE_POPUP_COOLDOWN_MILLIS = 24L * 60L * 60L * 1000L
    const val DEFAULT_SHOWCASE_REWARD_MAX_SHOW_COUNT = 3

    fun decide(
        isActivityEligible: Boolean,
        state: CommercialActivityFrequencyState,
        showcaseRewardMaxShowCount: Int = DEFAULT_SHOWCASE_REWARD_MAX_SHOW_COUNT,
        nowMillis: Long = System.currentTimeMillis()
    ): CommercialActivityFrequencyDecision {
        if (!isActivityEligible || !state.isScopeValid) {
            return CommercialActivityFrequencyDecision(
                popup = CommercialActivityPopupAvailability.Ineligible,
                showShowcaseReward = false,
                showDeviceSubtitle = false
            )
        }

        // With the default max of 3, counts 0 to 2 show the reward and 3 hides it; a max of 0 or
        // less always hides it.
        val showShowcaseReward =
            showcaseRewardMaxShowCount > 0 &&
                state.showcaseRewardExposureCount >= 0 &&
                state.showcaseRewardExposureCount < showcaseRewardMaxShowCount
        // Consumed is checked first, so a popup already shown for this version stays Consumed even
        // after the cooldown.
        val popup = when {
            state.popupShownForAppVersion -> CommercialActivityPopupAvailability.Consumed
            isActivePopupCoolingDown(state.lastActivePopupShownAtMillis, nowMillis) -> {
                CommercialActivityPopupAvailability.CoolingDown
            }
            else -> CommercialActivityPopupAvailability.Eligible
        }
        return CommercialActivityFrequencyDecision(
            popup = popup,
            showShowcaseReward = showShowcaseReward,
            showDeviceSubtitle = !state.popupShownForAppVersion || showShowcaseReward
        )
    }

    private fun isActivePopupCoolingDown(lastShownAtMillis: Long, nowMillis: Long): Boolean {
        // A last time of 0 or less means never shown, and a clock behind it counts as cooling;
        // 86,399,999 ms later still cools, 86,400,000 does not.
        if (lastShownAtMillis <= 0L) return false
        if (nowMillis < lastShownAtMillis) return true
        return nowMillis - lastShownAtMillis < ACTIVE_POPUP_COOLDOWN_MILLIS
    }
}
