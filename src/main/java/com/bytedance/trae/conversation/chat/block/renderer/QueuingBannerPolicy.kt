/*
 * Maps a queuing block's kind to banner title and message text, and decides when the fast-request
 * presentation and its action apply. Ordinary queues always use the fixed queue strings the caller
 * passes in. Content security notices use the block's own text when it is not blank.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import com.bytedance.trae.conversation.chat.block.AgentContentBlock
import com.bytedance.trae.im.service.FastRequestEventType

internal object QueuingBannerPolicy {
    fun resolveMessage(
        kind: AgentContentBlock.Queuing.Kind,
        message: String?,
        ordinaryQueueText: String,
    ): String =
        when (kind) {
            AgentContentBlock.Queuing.Kind.QUEUE -> ordinaryQueueText
            // A null or blank notice message becomes an empty string, with no fallback text.
            AgentContentBlock.Queuing.Kind.CONTENT_SECURITY_NOTICE -> message?.takeIf(String::isNotBlank) ?: ""
        }

    fun resolveTitle(
        kind: AgentContentBlock.Queuing.Kind,
        noticeTitle: String?,
        ordinaryQueueTitle: String,
        contentSecurityTitle: String,
    ): String =
        when (kind) {
            AgentContentBlock.Queuing.Kind.QUEUE -> ordinaryQueueTitle
            AgentContentBlock.Queuing.Kind.CONTENT_SECURITY_NOTICE ->
                noticeTitle?.takeIf(String::isNotBlank) ?: contentSecurityTitle
        }

    /**
     * Needs the fast-request presentation plus an event type equal to HasQuotaCanUse's value, so a
     * null eventType never matches.
     */
    fun shouldShowFastRequestAction(
        kind: AgentContentBlock.Queuing.Kind,
        eventType: Int?,
        creditsFeatureEnabled: Boolean,
    ): Boolean =
        shouldUseFastRequestPresentation(kind, creditsFeatureEnabled) &&
            eventType == FastRequestEventType.HasQuotaCanUse.value

    /**
     * True only for ordinary queues while the credits feature is off.
     */
    fun shouldUseFastRequestPresentation(
        kind: AgentContentBlock.Queuing.Kind,
        creditsFeatureEnabled: Boolean,
    ): Boolean =
        kind == AgentContentBlock.Queuing.Kind.QUEUE && !creditsFeatureEnabled
}
