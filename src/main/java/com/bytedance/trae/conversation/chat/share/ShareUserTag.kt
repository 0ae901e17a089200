/*
 * Sealed set of share tag kinds, so an exhaustive when over ShareUserTag must handle Terminal,
 * AgentReview, Context and Command.
 */
package com.bytedance.trae.conversation.chat.share

sealed interface ShareUserTag {
    data object Terminal : ShareUserTag
    data class AgentReview(val scene: String?) : ShareUserTag
    data class Context(val value: ShareUserContextTag) : ShareUserTag
    data class Command(val value: ShareCommandTag) : ShareUserTag
}
