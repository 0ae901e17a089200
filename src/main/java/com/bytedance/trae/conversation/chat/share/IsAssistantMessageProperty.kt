/*
 * A property reference object for isAssistantMessage on ParsedChatMessage; get casts its receiver,
 * so any other receiver type throws ClassCastException.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ParsedChatMessage

import kotlin.jvm.internal.PropertyReference1Impl

private object IsAssistantMessageProperty : PropertyReference1Impl(
    ParsedChatMessage::class.java,
    "isAssistantMessage",
    "isAssistantMessage()Z",
    0,
) {
    override fun get(receiver: Any?): Any = (receiver as ParsedChatMessage).isAssistantMessage()
}
