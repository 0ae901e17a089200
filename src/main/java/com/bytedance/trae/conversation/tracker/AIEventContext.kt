/*
 * Mutable holder for project, session, message and chat model identifiers, each defaulting to
 * empty.
 */
package com.bytedance.trae.conversation.tracker

data class AIEventContext(
    var projectId: String = "",
    var sessionId: String = "",
    var messageId: String = "",
    var chatModel: String = "",
)
