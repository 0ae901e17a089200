/*
 * Wraps a share failure, keeping the failing stage and naming it in the message.
 */
package com.bytedance.trae.conversation.chat.share

class ShareLinkCreationException(
    val errorStage: String,
    cause: Throwable,
) : Exception("Conversation share failed at $errorStage", cause)
