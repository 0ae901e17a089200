/*
 * Carries the activity id and reward credits copied into subtitle content.
 */
package com.bytedance.trae.conversation.marketing

data class CommercialActivityEligibility(
    val activityId: String,
    val rewardCredits: Long,
)
