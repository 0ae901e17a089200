/*
 * Writes a NewFeaturePromptAttribution into a Bundle and reads it back, using keys built from a
 * prefix such as "<prefix>_attribution_id". The reader gives null unless it finds a non-blank id
 * and a known content type.
 */
@file:JvmName("NewFeaturePromptAttributionKt")

package com.bytedance.trae.conversation.tracker

import android.os.Bundle

internal fun Bundle.putNewFeaturePromptAttribution(
    keyPrefix: String,
    attribution: NewFeaturePromptAttribution?,
) {
    if (attribution == null) {
        return
    }
    putString("${keyPrefix}_attribution_id", attribution.attributionId)
    putString("${keyPrefix}_content_type", attribution.contentType.value)
    // A null optional field writes no key, so the reader later sees it as absent.
    attribution.activityId?.let { putString("${keyPrefix}_activity_id", it) }
    attribution.rewardCredits?.let { putLong("${keyPrefix}_reward_credits", it) }
}

internal fun Bundle.getNewFeaturePromptAttribution(keyPrefix: String): NewFeaturePromptAttribution? {
    // A missing or blank id ends the read with null.
    val attributionId = getString("${keyPrefix}_attribution_id")?.takeIf { it.isNotBlank() } ?: return null
    // An unknown or missing content type string also gives null.
    val contentType = NewFeaturePromptContentType.from(getString("${keyPrefix}_content_type")) ?: return null
    return NewFeaturePromptAttribution(
        attributionId = attributionId,
        contentType = contentType,
        activityId = getString("${keyPrefix}_activity_id")?.takeIf { it.isNotBlank() },
        rewardCredits =
            takeIf { containsKey("${keyPrefix}_reward_credits") }
                ?.getLong("${keyPrefix}_reward_credits")
                ?.takeIf { it > 0L },
    )
}
