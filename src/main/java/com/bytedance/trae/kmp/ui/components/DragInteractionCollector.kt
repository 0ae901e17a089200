/*
 * Feeds Compose drag interactions into the same load-more session drag phase that the pointer
 * tracker uses. A Start interaction records the list's first visible index, offset and scroll
 * flag. Stop and Cancel both end the phase with a snapshot of the current flags, and the load-more
 * callback runs only when the session returns true.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Bridges drag interactions into the [TraeLoadMoreSession] drag-phase
 * state machine.
 */
internal class DragInteractionCollector(
    private val session: TraeLoadMoreSession,
    private val state: TraeLazyLoadMoreState,
    private val latestEnabled: State<Boolean>,
    private val latestHasNextPage: State<Boolean>,
    private val latestLoading: State<Boolean>,
    private val latestOnLoadMore: State<() -> Unit>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Other interaction kinds, such as press or focus, fall through to the else branch and are
        // ignored.
        when (value) {
            is DragInteraction.Start ->
                session.onDragStarted(
                    firstVisibleItemIndex = state.firstVisibleItemIndex().toInt(),
                    firstVisibleItemScrollOffset = state.firstVisibleItemScrollOffset().toInt(),
                    isScrollInProgress = state.isScrollInProgress(),
                )

            is DragInteraction.Stop,
            is DragInteraction.Cancel,
            -> {
                // Drag interactions carry no movement direction here, so every stop passes
                // draggedTowardEnd as false.
                val fire =
                    session.onDragStopped(
                        state.snapshot(
                            enabled = latestEnabled.value,
                            hasNextPage = latestHasNextPage.value,
                            loading = latestLoading.value,
                        ),
                        draggedTowardEnd = false,
                    )
                if (fire) latestOnLoadMore.value()
            }

            else -> Unit
        }
    }
}
