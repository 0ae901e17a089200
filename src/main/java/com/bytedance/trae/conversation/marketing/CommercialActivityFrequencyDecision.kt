/*
 * Result of the frequency policy: popup availability and two visibility flags.
 */
package com.bytedance.trae.conversation.marketing

internal data class CommercialActivityFrequencyDecision(
    val popup: CommercialActivityPopupAvailability,
    val showShowcaseReward: Boolean,
    val showDeviceSubtitle: Boolean
)
