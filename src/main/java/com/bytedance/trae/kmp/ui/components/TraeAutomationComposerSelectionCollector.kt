/*
 * Collects (selection range, display text) pairs from a text field and snaps a collapsed caret
 * through the inline layout. If the caret moved, it writes the new position back into the field,
 * then reports the matching source offset to the latest callback.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextRange
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private class TraeAutomationComposerSelectionCollector(
    private val inlineLayout: ComposerInlineLayout,
    private val previousOffset: Ref.IntRef,
    private val textState: TextFieldState,
    latestOnSelectionChange: State<(Int) -> Unit>,
) : FlowCollector<Pair<TextRange, String>> {
    private val latestOnSelectionChange = latestOnSelectionChange

    override suspend fun emit(value: Pair<TextRange, String>) {
        val range = value.first
        val display = value.second
        // Only a collapsed caret (start == end) is normalized, using the previous offset; a ranged
        // selection keeps range.end as is.
        val safeSelection = range.start.takeIf { _ -> range.start == range.end }?.let {
            inlineLayout.normalizedDisplayOffset(range.end, previousOffset.element)
        } ?: range.end
        if (safeSelection != range.end) {
            textState.edit {
                selection = TextRange(safeSelection.coerceIn(0, length))
            }
        }
        // Stored so the next emission normalizes against this caret as its previous position.
        previousOffset.element = safeSelection
        latestOnSelectionChange.value(composerSourceOffset(display, safeSelection))
    }
}
