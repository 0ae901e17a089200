package com.bytedance.trae.im.service

import com.bytedance.trae.im.model.ParsedChatMessage
import java.util.concurrent.ConcurrentHashMap

/** The app's message hub: the latest message it holds for each conversation. */
object IMService {
    private val lastMessages = ConcurrentHashMap<String, ParsedChatMessage>()

    fun getLastMessageByConversationId(conversationId: String): ParsedChatMessage? = lastMessages[conversationId]
}
