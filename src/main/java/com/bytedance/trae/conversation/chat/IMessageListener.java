/*
 * Declares what a chat message listener exposes: streaming state, the current conversation, all
 * parsed messages, and a deletion request.
 */
package com.bytedance.trae.conversation.chat;

import com.bytedance.trae.im.model.ParsedChatMessage;
import com.bytedance.trae.im.service.Conversation;

import java.util.List;

public interface IMessageListener {
    boolean isStreaming();
    void requestConversationDeletion();
    Conversation getCurrentConversation();
    List<ParsedChatMessage> getAllMessages();
}
