/*
 * Forwards each call to a single installed execution bridge, and each install replaces the
 * previous one.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

object TaskDomainAutomationExecutionBridgeRegistry {
    private var bridge: TaskDomainAutomationExecutionBridge? = null

    fun install(bridge: TaskDomainAutomationExecutionBridge) {
        this.bridge = bridge
    }

    fun findByConversationId(id: String): TaskDomainAutomationExecutionContext? {
        return bridge?.findByConversationId(id)
    }

    suspend fun resolveLatestConversation(identity: String): Conversation? {
        return bridge?.resolveLatestConversation(identity)
    }

    /**
     * Before any bridge is installed, lookups return null, and supportsPin and setPinned return
     * false. A null from isPinned cannot distinguish a missing bridge from a bridge that itself
     * answered null.
     */
    fun isPinned(identity: String): Boolean? {
        return bridge?.isPinned(identity)
    }

    fun supportsPin(identity: String): Boolean {
        return bridge?.supportsPin(identity) == true
    }

    suspend fun setPinned(identity: String, pinned: Boolean): Boolean {
        return bridge?.setPinned(identity, pinned) == true
    }
}
