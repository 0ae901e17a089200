package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.MessagePart

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// The owner is the file facade of ShareImageGenerator.kt, which Kotlin code cannot name directly.
private object ToShareCommandTagFunction : FunctionReferenceImpl(
    1,
    Class.forName("com.bytedance.trae.conversation.chat.share.ShareImageGeneratorKt"),
    "toShareCommandTag",
    "toShareCommandTag(Lcom/bytedance/trae/im/model/MessagePart;)Lcom/bytedance/trae/conversation/chat/share/ShareCommandTag;",
    1,
), Function1<MessagePart, Any?> {
    /**
     * Returns null for any part whose type is not slash_command, or whose resolved display name is
     * empty.
     */
    override fun invoke(part: MessagePart): ShareCommandTag? = part.toShareCommandTag()
}
