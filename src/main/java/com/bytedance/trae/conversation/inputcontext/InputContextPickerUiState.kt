/*
 * Models each state of a context-item picker as one sealed interface: loading, a page of items, an
 * empty result for a query, an error, a need for authorization, or unavailability.
 */
package com.bytedance.trae.conversation.inputcontext

sealed interface InputContextPickerUiState {
    data object Loading : InputContextPickerUiState
    /**
     * Content holds the loaded items, a page token, the query and a separate state for appending
     * more items, which starts as Idle.
     */
    data class Content(
        val items: List<ContextItem>,
        val nextPageToken: String?,
        val query: String = "",
        val appendState: InputContextAppendState = InputContextAppendState.Idle
    ) : InputContextPickerUiState

    data class Empty(val query: String) : InputContextPickerUiState
    data class Error(val message: String, val retryable: Boolean) : InputContextPickerUiState
    data class AuthorizationRequired(
        val reason: ContextAuthorizationReason,
        val provider: String?,
        val authorizationUrl: String?
    ) : InputContextPickerUiState

    data class Unavailable(val reason: ContextUnavailableReason) : InputContextPickerUiState
}
