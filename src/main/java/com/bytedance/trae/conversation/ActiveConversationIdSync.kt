package com.bytedance.trae.conversation

import com.bytedance.trae.push.api.ActiveConversationTracker

/**
 * Keep the active conversation tracker and InputContext conversation scope in sync.
 */
internal fun ConversationActivity.applyActiveConversationId(conversationId: String) {
    // The tracker is set first, then the input scope is synced. Both stay aligned only if ID
    // changes go through here.
    ActiveConversationTracker.setActiveConversationId(conversationId)
    syncInputContextConversationScope()
}
