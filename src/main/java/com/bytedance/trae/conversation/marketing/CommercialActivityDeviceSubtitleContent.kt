/*
 * Groups a user id, an activity id and a reward credit count as one value.
 */
package com.bytedance.trae.conversation.marketing

data class CommercialActivityDeviceSubtitleContent(
    val userId: String,
    val activityId: String,
    val rewardCredits: Long,
)
