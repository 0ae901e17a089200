/*
 * Turns raw pointer drag boundaries into load-more session calls. Start feeds the session the
 * list's current first visible index, scroll offset and scroll-in-progress flag. Stop builds a
 * snapshot and lets the session decide whether to run the load-more callback.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Bridges [TraeScrollGestureTracker.events] raw drag boundaries into the
 * [TraeLoadMoreSession] drag-phase state machine.
 */
internal class DragGestureCollector(
    private val session: TraeLoadMoreSession,
    private val state: TraeLazyLoadMoreState,
    private val latestEnabled: State<Boolean>,
    private val latestHasNextPage: State<Boolean>,
    private val latestLoading: State<Boolean>,
    private val latestOnLoadMore: State<() -> Unit>,
) : FlowCollector<TraeScrollGestureEvent> {
    override suspend fun emit(value: TraeScrollGestureEvent) {
        when (value) {
            TraeScrollGestureEvent.Start ->
                session.onDragStarted(
                    firstVisibleItemIndex = state.firstVisibleItemIndex().toInt(),
                    firstVisibleItemScrollOffset = state.firstVisibleItemScrollOffset().toInt(),
                    isScrollInProgress = state.isScrollInProgress(),
                )

            is TraeScrollGestureEvent.Stop -> {
                // Enabled, has-next-page and loading are read from their State holders at this
                // moment, not at construction. The session therefore judges the stop against
                // current values, together with the direction reported by the pointer tracker.
                val fire =
                    session.onDragStopped(
                        state.snapshot(
                            enabled = latestEnabled.value,
                            hasNextPage = latestHasNextPage.value,
                            loading = latestLoading.value,
                        ),
                        draggedTowardEnd = value.draggedTowardEnd,
                    )
                if (fire) latestOnLoadMore.value()
            }
        }
    }
}
