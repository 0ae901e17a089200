/*
 * Immutable per-user, per-activity snapshot of popup and showcase-reward frequency data.
 */
package com.bytedance.trae.conversation.marketing

data class CommercialActivityFrequencyState(
    val isScopeValid: Boolean,
    val popupShownForAppVersion: Boolean,
    val showcaseRewardExposureCount: Int,
    val lastActivePopupShownAtMillis: Long,
)
