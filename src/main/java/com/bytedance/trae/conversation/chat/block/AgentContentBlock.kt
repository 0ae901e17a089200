/*
 * Models the blocks a reply can carry next to its text. A PromotionCard is plain data plus an
 * onActionClick callback that the renderer calls with the tapped CardAction.
 * MarkdownLinkPreviewContext carries the conversation ids that a link preview needs when a
 * markdown link is tapped.
 */
package com.bytedance.trae.conversation.chat.block

import androidx.annotation.DrawableRes

/** A block shown in an agent's reply beside its text. */
sealed class AgentContentBlock {
    /** A promotion under a reply: icon or image, title, and its actions. */
    data class PromotionCard(
        val id: String,
        @DrawableRes val iconResId: Int,
        val imageUrl: String?,
        val title: String,
        val style: CardStyle,
        val actions: List<CardAction>,
        val onActionClick: (CardAction) -> Unit,
    ) : AgentContentBlock()

    data class CardAction(
        val text: String,
        val actionType: CardActionType,
        val isPrimary: Boolean = false,
    )

    enum class CardActionType { CUSTOM, DISMISS }

    enum class CardStyle { SUCCESS }

    /** The conversation a reply's markdown belongs to, for the link preview of a tapped link. */
    data class MarkdownLinkPreviewContext(
        val cliConversationId: String?,
        val cliType: String?,
    )
}
