/*
 * Adapts a String value and change callback to a Compose TextFieldState in both directions. User
 * edits flow out through snapshotFlow to the callback. Each forwarded edit marks the shared
 * synchronizer as pending, so the effect keyed on value skips writing back until the caller's
 * value matches the field's text. Only then do later external values overwrite the field.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.TextRange

@Composable
fun rememberTraeTextFieldState(
    value: String,
    onValueChange: (String) -> Unit,
): TextFieldState {
    val state = rememberTextFieldState(initialText = value)
    val synchronizer = remember { TraeTextFieldStateSynchronizer() }
    // Read inside the long-lived collector so that comparisons and callbacks use the newest value
    // and lambda without restarting the collection.
    val latestValue = rememberUpdatedState(value)
    val latestOnValueChange = rememberUpdatedState(onValueChange)

    LaunchedEffect(value) {
        synchronizer.syncExternalValue(
            state = state,
            value = value,
        )
    }

    // Forward user edits to the caller, skipping text that already matches the external value.
    LaunchedEffect(state) {
        snapshotFlow { state.text.toString() }
            .collect { updatedValue ->
                if (updatedValue != latestValue.value) {
                    synchronizer.onLocalValueChanged()
                    latestOnValueChange.value(updatedValue)
                }
            }
    }

    return state
}

internal fun TextFieldState.syncTraeTextFieldValue(value: String) {
    val currentValue = text.toString()
    if (currentValue == value) {
        return
    }

    // Clamped so the old cursor stays valid on shorter text; for example, selection 8..8 with the
    // new value "abc" becomes 3..3.
    val selection = TextRange(
        start = selection.start.coerceIn(0, value.length),
        end = selection.end.coerceIn(0, value.length),
    )
    edit {
        replace(0, length, value)
        this.selection = selection
    }
}
