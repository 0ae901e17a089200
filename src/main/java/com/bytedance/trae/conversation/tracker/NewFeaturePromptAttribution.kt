/*
 * Holds the attribution that a new-feature prompt carries and turns it into event parameters.
 * Optional fields that add nothing are left out.
 */
package com.bytedance.trae.conversation.tracker

data class NewFeaturePromptAttribution(
    val attributionId: String,
    val contentType: NewFeaturePromptContentType,
    val activityId: String? = null,
    val rewardCredits: Long? = null,
) {
    internal fun eventParams(): Map<String, Any> =
        buildMap {
            put("attribution_id", attributionId)
            put("content_type", contentType.value)
            // A null, empty or whitespace-only activityId adds no key.
            if (!activityId.isNullOrBlank()) {
                put("activity_id", activityId)
            }
            // Only a positive reward is sent. Null, 0 or -5 add no key, and the cast here only
            // ever sees a non-null value.
            if ((rewardCredits ?: 0L) > 0L) {
                put("reward_credits", rewardCredits as Long)
            }
        }
}
