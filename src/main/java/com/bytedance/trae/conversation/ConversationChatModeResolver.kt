/*
 * Picks the chat mode for a conversation screen: a new conversation always starts in CODE, no
 * conversation yields null, and an existing one is CODE or MTC by its environment and mode.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.Mode

object ConversationChatModeResolver {

    fun resolve(
        isNewConversation: Boolean,
        conversation: Conversation?,
    ): ChatMode? {
        if (isNewConversation) {
            return ChatMode.CODE
        }

        val selectedConversation = conversation ?: return null
        // Either test alone is enough: a conversation in the IDE environment with any other mode
        // still resolves to CODE.
        val isTaskSystemConversation =
            selectedConversation.environment == CliType.IDE.value ||
                selectedConversation.mode == Mode.CODE.value

        return if (isTaskSystemConversation) {
            ChatMode.CODE
        } else {
            ChatMode.MTC
        }
    }
}
