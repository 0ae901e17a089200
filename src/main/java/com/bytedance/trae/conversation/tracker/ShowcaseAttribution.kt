/*
 * Holds one showcase attribution and turns it into an event parameter map, writing both enums by
 * their string value.
 */
package com.bytedance.trae.conversation.tracker

data class ShowcaseAttribution(
    val attributionId: String,
    val showcaseId: String,
    val contentType: ShowcaseContentType,
    val activityId: String,
    val rewardCredits: Long,
    val pcState: ShowcasePcState,
) {
    /**
     * Keys match the Bundle key suffixes used by putShowcaseAttribution, and rewardCredits stays a
     * Long.
     */
    internal fun eventParams(): Map<String, Any> {
        return mapOf(
            "showcase_id" to showcaseId,
            "content_type" to contentType.value,
            "activity_id" to activityId,
            "reward_credits" to rewardCredits,
            "attribution_id" to attributionId,
            "pc_state" to pcState.value,
        )
    }
}
