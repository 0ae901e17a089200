/*
 * Writes a ShowcaseAttribution into a Bundle under keys built from a prefix, and rebuilds it from
 * the same keys.
 */
@file:JvmName("ShowcaseAttributionKt")

package com.bytedance.trae.conversation.tracker

import android.os.Bundle

/**
 * A null attribution leaves the Bundle untouched.
 */
fun Bundle.putShowcaseAttribution(keyPrefix: String, attribution: ShowcaseAttribution?) {
    if (attribution == null) {
        return
    }
    putString("${keyPrefix}_attribution_id", attribution.attributionId)
    putString("${keyPrefix}_showcase_id", attribution.showcaseId)
    putString("${keyPrefix}_content_type", attribution.contentType.value)
    putString("${keyPrefix}_activity_id", attribution.activityId)
    putLong("${keyPrefix}_reward_credits", attribution.rewardCredits)
    putString("${keyPrefix}_pc_state", attribution.pcState.value)
}

fun Bundle.getShowcaseAttribution(keyPrefix: String): ShowcaseAttribution? {
    // Returns null if the id or showcase id is missing or blank, or if either enum string has no
    // matching entry.
    val attributionId = getString("${keyPrefix}_attribution_id")?.takeIf { it.isNotBlank() } ?: return null
    val showcaseId = getString("${keyPrefix}_showcase_id")?.takeIf { it.isNotBlank() } ?: return null
    val contentType = ShowcaseContentType.from(getString("${keyPrefix}_content_type")) ?: return null
    val pcState = ShowcasePcState.from(getString("${keyPrefix}_pc_state")) ?: return null

    // Activity id and credits are optional: a missing activity id becomes an empty string, and a
    // missing credits key reads as 0 through getLong's default.
    return ShowcaseAttribution(
        attributionId = attributionId,
        showcaseId = showcaseId,
        contentType = contentType,
        activityId = getString("${keyPrefix}_activity_id").orEmpty(),
        rewardCredits = getLong("${keyPrefix}_reward_credits"),
        pcState = pcState,
    )
}
