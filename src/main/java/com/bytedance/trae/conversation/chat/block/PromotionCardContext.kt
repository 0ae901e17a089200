package com.bytedance.trae.conversation.chat.block

import com.bytedance.trae.im.model.ParsedChatMessage

/** The reply a promotion card would sit under: whether it is the latest agent turn and has its summary. */
data class PromotionCardContext(
    val message: ParsedChatMessage,
    val isLatestAgentTurn: Boolean,
    val hasSummary: Boolean,
)
