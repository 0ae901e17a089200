/*
 * Forwards each scroll snapshot to the load-more session and invokes the latest load-more callback
 * only when the session's scroll handler returns true.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Bridges snapshot-derived load-more coordination into [TraeLoadMoreSession].
 */
internal class ScrollSnapshotCollector(
    private val session: TraeLoadMoreSession,
    private val latestOnLoadMore: State<() -> Unit>,
) : FlowCollector<TraeLoadMoreSnapshot> {
    override suspend fun emit(value: TraeLoadMoreSnapshot) {
        if (session.onScroll(value)) {
            latestOnLoadMore.value()
        }
    }
}
