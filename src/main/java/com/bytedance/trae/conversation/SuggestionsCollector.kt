/*
 * Passes each suggestion list to the activity's detail fragment, skipped while that fragment is
 * null.
 */
package com.bytedance.trae.conversation

/**
 * Suggestion list flow collector.
 */
class SuggestionsCollector(private val activity: ConversationActivity) {

    suspend operator fun invoke(suggestions: List<String>) {
        activity.detailFragment?.setSuggestions(suggestions)
    }
}
