/*
 * Reports a tracking event whenever a query-suggestion state with at least one item arrives,
 * combining the state's fields with the activity's current chat mode.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.querysuggest.QuerySuggestState
import com.bytedance.trae.conversation.tracker.TraeAITracker

/**
 * QuerySuggest display tracker.
 */
class QuerySuggestTracker(private val activity: ConversationActivity) {

    suspend operator fun invoke(state: QuerySuggestState) {
        // Empty item lists produce no event.
        if (state.items.isNotEmpty()) {
            TraeAITracker.trackQuerySuggestShow(
                state.sessionId,
                state.logId,
                state.items.size,
                state.model,
                state.fromCache,
                state.recommendScene,
                activity.resolveCurrentChatMode()
            )
        }
    }
}
