/*
 * Connects a search UI with internal My Space logic in both directions. The UI calls activate,
 * updateQuery and exit, which forward to handlers that internal code installs through bind.
 * Internal code sends state back through update and updatePlaceholder to the listener the UI
 * registered. The state is one of the two string constants. unbindHost clears only the UI-side
 * listeners and leaves the handlers installed through bind in place.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

class MySpaceSearchController {
    companion object {
        const val STATE_INACTIVE = "Inactive"
        const val STATE_ACTIVE = "Active"
    }

    private var activateHandler: () -> Unit = {}
    private var queryChangedHandler: (String) -> Unit = {}
    private var exitHandler: () -> Unit = {}
    private var hideKeyboardHandler: () -> Unit = {}
    private var stateChangedHandler: (String) -> Unit = {}

    var placeholder: String = ""
        private set

    var currentState: String = STATE_INACTIVE
        private set

    fun activate() {
        activateHandler()
    }

    fun updateQuery(query: String) {
        queryChangedHandler(query)
    }

    fun exit() {
        exitHandler()
    }

    fun setOnHideKeyboard(handler: () -> Unit) {
        hideKeyboardHandler = handler
    }

    internal fun requestHideKeyboard() {
        hideKeyboardHandler()
    }

    fun setOnStateChanged(handler: (String) -> Unit) {
        stateChangedHandler = handler
        // Sends the current state right away, so a newly attached listener starts in sync without
        // waiting for the next update.
        handler(currentState)
    }

    internal fun bind(
        onActivate: () -> Unit,
        onQueryChanged: (String) -> Unit,
        onExit: () -> Unit,
    ) {
        activateHandler = onActivate
        queryChangedHandler = onQueryChanged
        exitHandler = onExit
    }

    internal fun update(isActive: Boolean) {
        val nextState = if (isActive) STATE_ACTIVE else STATE_INACTIVE
        currentState = nextState
        // Notifies even when the state is unchanged, so a repeated update with the same flag still
        // reaches the listener.
        stateChangedHandler(nextState)
    }

    internal fun updatePlaceholder(value: String) {
        // Unchanged values are skipped. A changed value notifies the listener only while search is
        // active, and it resends the same state so the UI can read the new placeholder.
        if (placeholder == value) return
        placeholder = value
        if (currentState == STATE_ACTIVE) {
            stateChangedHandler(currentState)
        }
    }

    fun unbindHost() {
        hideKeyboardHandler = {}
        stateChangedHandler = {}
    }
}
