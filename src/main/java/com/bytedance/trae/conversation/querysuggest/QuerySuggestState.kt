/*
 * Immutable snapshot of suggestion items and their request context, every field defaulting to
 * empty or false.
 */
package com.bytedance.trae.conversation.querysuggest

data class QuerySuggestState(
    val items: List<QuerySuggestSseClient.SuggestItem> = emptyList(),
    val logId: String = "",
    val fromCache: Boolean = false,
    val recommendScene: String = "",
    val sessionId: String = "",
    val model: String = ""
)
