/*
 * Prompt candidate whose stableKey joins campaign id and version with a colon, so "promo" and 2
 * give "promo:2".
 */
package com.bytedance.trae.conversation.prompt

data class ManagedPromptCandidate(
    val type: ManagedPromptType,
    val campaignId: String,
    val campaignVersion: Int,
) {
    val stableKey: String
        get() = "$campaignId:$campaignVersion"
}
