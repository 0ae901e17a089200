package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.text.input.TextFieldState

internal class TraeTextFieldStateSynchronizer {
    /**
     * Set by local edits and cleared only once an external value equal to the field's text
     * arrives.
     */
    private var hasPendingLocalValue: Boolean = false

    fun onLocalValueChanged() {
        hasPendingLocalValue = true
    }

    fun syncExternalValue(
        state: TextFieldState,
        value: String,
    ) {
        // While a local edit is pending, wait until the external value catches up instead of overwriting it.
        if (hasPendingLocalValue) {
            if (value == state.text.toString()) {
                hasPendingLocalValue = false
            }
            return
        }

        state.syncTraeTextFieldValue(value)
    }
}
