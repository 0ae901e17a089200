/*
 * A property reference object for isUserMessage on ParsedChatMessage; get casts its receiver, so a
 * receiver of any other type throws ClassCastException.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ParsedChatMessage

import kotlin.jvm.internal.PropertyReference1Impl

private object IsUserMessageProperty : PropertyReference1Impl(
    ParsedChatMessage::class.java,
    "isUserMessage",
    "isUserMessage()Z",
    0,
) {
    override fun get(receiver: Any?): Any = (receiver as ParsedChatMessage).isUserMessage
}
