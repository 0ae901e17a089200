/*
 * Holds an immutable share-mode selection made of turns rather than single messages. Counts, id
 * sets and the all-selected flag are recomputed from allTurns and selectedTurns on each read.
 * turnForMessageId maps a message back to the turn that contains it.
 */
package com.bytedance.trae.conversation.chat.share

/**
 * Round-level selection state for share mode.
 *
 * The user selects rounds instead of individual messages.
 */
data class ShareSelectState(
    val isActive: Boolean = false,
    val allTurns: List<ShareTurn> = emptyList(),
    val selectedTurns: List<ShareTurn> = emptyList(),
    val shareTraceId: String = ""
) {
    companion object {
        const val MAX_SELECTION_COUNT = 50
    }

    val selectedCount: Int get() = selectedTurns.size
    val totalCount: Int get() = allTurns.size

    /** Selected turnIds. */
    val selectedTurnIds: Set<String>
        get() = selectedTurns.mapTo(LinkedHashSet()) { it.turnId }

    /**
     * distinct drops repeated user ids and keeps first-seen order.
     */
    val selectedUserMessageIdsForShare: List<String>
        get() = selectedTurns.map { it.userMessageId }.distinct()

    val selectedMessageCount: Int
        get() = selectedTurns.sumOf { it.messageIds.size }

    val selectedMessageIds: Set<String>
        get() = selectedTurns.flatMapTo(LinkedHashSet()) { it.messageIds }

    val isAllSelected: Boolean
        get() {
            val shareable = allTurns.filter { it.isShareable }
            // Compares only sizes, and is false when no turn is shareable.
            return shareable.isNotEmpty() && selectedTurns.size == shareable.size
        }

    fun turnForMessageId(messageId: String): ShareTurn? {
        if (messageId.isBlank()) return null
        return allTurns.firstOrNull { messageId in it.messageIds }
    }
}
