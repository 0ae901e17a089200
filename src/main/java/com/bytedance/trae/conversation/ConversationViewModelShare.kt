/*
 * Extension functions on ConversationViewModel that run the conversation's share flow. Entering
 * share mode builds the turns from the current messages and stores them in _shareSelectState with
 * one turn already selected. The toggle functions then replace that state with new selections, and
 * createShareLink passes the selected turns to shareRepository. Every entry attempt gets a new
 * random trace id, and that id stays in the state, so the link call is tracked under the same id
 * as the entry. Exiting puts back a default ShareSelectState.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.chat.share.LocalConversationSharePayloadBuilder
import com.bytedance.trae.conversation.chat.share.ShareLinkResult
import com.bytedance.trae.conversation.chat.share.ShareSelectState
import com.bytedance.trae.conversation.chat.share.ToggleTurnResult
import com.bytedance.trae.conversation.tracker.ShareActionType
import com.bytedance.trae.conversation.tracker.ShareBlockReason
import com.bytedance.trae.conversation.tracker.ShareDurationMetrics
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.conversation.tracker.ShareTrackingContext
import com.bytedance.trae.im.model.ParsedChatMessage
import java.util.UUID

/** What a tap on a message's share entry did: share mode entered, or why not. */
data class ShareEntryOutcome(
    val entered: Boolean,
    val totalTurns: Int,
    val context: ShareTrackingContext,
    val blockReason: ShareBlockReason? = null,
)

/** The tracking fields of the share flow that [traceId] names, in this conversation. */
internal fun ConversationViewModel.shareTrackingContext(traceId: String) = ShareTrackingContext(
    shareTraceId = traceId,
    conversationId = conversationId.value.orEmpty(),
    conversationPath = ShareTracker.conversationPath(conversation.value?.environment),
)

/**
 * Enters share mode from [message]: its turn is selected when it can be shared, else the newest
 * shareable turn. A streaming reply, a message still being sent, a conversation with no id or no
 * finished turn blocks it.
 */
suspend fun ConversationViewModel.enterShareSelectMode(message: ParsedChatMessage): ShareEntryOutcome {
    /**
     * Each entry attempt gets a new random trace id, so even a blocked attempt is tracked under
     * its own id.
     */
    val context = shareTrackingContext(UUID.randomUUID().toString())
    /**
     * The turns are rebuilt from the current messages on every entry, so they match what the list
     * holds now.
     */
    val turns = LocalConversationSharePayloadBuilder.buildShareTurns(messages.value)
    /**
     * The checks run in order and only the first match is reported. For example, a streaming reply
     * while a message is also pending reports STREAMING, not WAITING.
     */
    val blockReason = when {
        _sessionTurnStatus.value == ConversationViewModel.SessionTurnStatus.STREAMING -> ShareBlockReason.STREAMING
        isUserMessagePending -> ShareBlockReason.WAITING
        conversationId.value.isNullOrEmpty() -> ShareBlockReason.NO_CONVERSATION_ID
        turns.none { it.isShareable } -> ShareBlockReason.NO_SHAREABLE_TURNS
        else -> null
    }
    /**
     * A blocked entry leaves _shareSelectState untouched but still reports the turn count for
     * tracking.
     */
    if (blockReason != null) return ShareEntryOutcome(false, turns.size, context, blockReason)
    /**
     * The tapped message's turn is picked only when it is shareable; otherwise the last shareable
     * turn is picked. last cannot throw here, because the NO_SHAREABLE_TURNS check above
     * guarantees at least one shareable turn. Example: tapping a message in an unshareable turn,
     * when turns 1 and 3 are shareable, selects turn 3.
     */
    val first = turns.firstOrNull { message.messageId in it.messageIds && it.isShareable } ?: turns.last { it.isShareable }
    /**
     * Share mode starts with exactly one selected turn and keeps the trace id, so createShareLink
     * reports under the same flow.
     */
    _shareSelectState.value = ShareSelectState(true, turns, listOf(first), context.shareTraceId)
    return ShareEntryOutcome(true, turns.size, context)
}

/** Adds or removes the turn that holds [messageId]; at most [ShareSelectState.MAX_SELECTION_COUNT] turns. */
fun ConversationViewModel.toggleShareTurn(messageId: String): ToggleTurnResult {
    // Works on one snapshot and writes one new copy at the end, so a refused toggle leaves the
    // state unchanged.
    val state = _shareSelectState.value
    // A message that belongs to no turn, or to a turn that cannot be shared, is refused before the
    // limit is checked.
    val turn = state.turnForMessageId(messageId)?.takeIf { it.isShareable } ?: return ToggleTurnResult.NOT_SHAREABLE
    // Deselecting is always allowed, even when the limit is reached.
    val selected = if (turn in state.selectedTurns) {
        state.selectedTurns - turn
    } else {
        // The limit is checked only when adding: with MAX_SELECTION_COUNT turns already selected,
        // a new one returns LIMIT_REACHED.
        if (state.selectedCount >= ShareSelectState.MAX_SELECTION_COUNT) return ToggleTurnResult.LIMIT_REACHED
        // Filtering allTurns, instead of appending, keeps the selection in conversation order.
        // Selecting turn 2 after turn 5 gives [2, 5].
        state.allTurns.filter { it in state.selectedTurns || it == turn }
    }
    _shareSelectState.value = state.copy(selectedTurns = selected)
    return ToggleTurnResult.SUCCESS
}

/** Selects every shareable turn (up to the limit), or none when all already are. */
fun ConversationViewModel.toggleSelectAllShareTurns() {
    val state = _shareSelectState.value
    // If isAllSelected, the selection is cleared. Otherwise it is replaced by the first
    // MAX_SELECTION_COUNT shareable turns in conversation order, so a manual pick of a later turn
    // beyond the limit is dropped.
    val selected = if (state.isAllSelected) emptyList() else state.allTurns.filter { it.isShareable }.take(ShareSelectState.MAX_SELECTION_COUNT)
    _shareSelectState.value = state.copy(selectedTurns = selected)
}

/**
 * Drops the turns, the selection and the trace id by putting back a default ShareSelectState.
 */
fun ConversationViewModel.exitShareSelectMode() {
    _shareSelectState.value = ShareSelectState()
}

/** The link to the selected turns, made (or taken from the cache) for [action]. */
suspend fun ConversationViewModel.createShareLink(action: ShareActionType): Result<ShareLinkResult> {
    // The state is read once, so the selected turns and the trace id come from the same snapshot.
    val state = _shareSelectState.value
    // Without a loaded conversation, the call fails at once and no metrics are started.
    val conversation = conversation.value ?: return Result.failure(IllegalStateException("no conversation"))
    // Timing starts before the repository call, so the measured duration includes making the link.
    val metrics = ShareDurationMetrics(action).apply { markActionStart() }
    // The tracking context is rebuilt from the stored trace id, which ties this link to the entry
    // that opened share mode.
    return shareRepository.createShareLink(conversation, state.selectedTurns, messages.value, action, metrics, shareTrackingContext(state.shareTraceId))
}
