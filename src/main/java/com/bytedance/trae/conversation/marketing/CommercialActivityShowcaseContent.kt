/*
 * Result returned when a showcase reward should be shown.
 */
package com.bytedance.trae.conversation.marketing

data class CommercialActivityShowcaseContent(
    val userId: String,
    val activityId: String,
    val rewardCredits: Long,
)
