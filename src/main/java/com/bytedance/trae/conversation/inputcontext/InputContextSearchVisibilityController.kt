/*
 * Decides whether a picker's search field shows for one source. For project files, Lark docs and
 * library, search stays hidden until a non-empty Content state is seen, then stays shown. It is
 * always hidden for skills and while authorization is required.
 */
package com.bytedance.trae.conversation.inputcontext

class InputContextSearchVisibilityController(private val source: ContextSource) {
    private var hasDisplayedContent = source !in CONTENT_GATED_SEARCH_SOURCES

    fun shouldShow(state: InputContextPickerUiState): Boolean {
        if (state is InputContextPickerUiState.Content && state.items.isNotEmpty()) {
            hasDisplayedContent = true
        }
        return when {
            state is InputContextPickerUiState.AuthorizationRequired -> false
            source == ContextSource.SKILLS -> false
            !hasDisplayedContent -> false
            else -> true
        }
    }

    private companion object {
        val CONTENT_GATED_SEARCH_SOURCES = setOf(
            ContextSource.PROJECT_FILES,
            ContextSource.LARK_DOCS,
            ContextSource.LIBRARY,
        )
    }
}
