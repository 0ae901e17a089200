/*
 * Pairs a per-task quota check and record with a per-reply lookup of the cards to show.
 */
package com.bytedance.trae.conversation.chat.block

/** Supplies the promotion cards a reply shows, within its banner quota per task. */
interface IPromotionCardProvider {
    fun shouldShowBanner(taskId: String): Boolean

    fun markBannerShown(taskId: String)

    fun getCardsForMessage(context: PromotionCardContext): List<AgentContentBlock.PromotionCard>
}
