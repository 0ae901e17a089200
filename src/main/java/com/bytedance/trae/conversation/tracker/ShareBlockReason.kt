/*
 * Reasons a share can be blocked, each holding a lowercase string code.
 */
package com.bytedance.trae.conversation.tracker

enum class ShareBlockReason(val value: String) {
    STREAMING("streaming"),
    WAITING("waiting"),
    NO_CONVERSATION_ID("no_conversation_id"),
    NO_SHAREABLE_TURNS("no_shareable_turns"),
}
