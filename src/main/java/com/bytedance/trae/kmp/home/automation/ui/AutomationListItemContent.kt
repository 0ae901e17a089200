/*
 * Renders one automation task row in a lazy list. The invoke operator reads the item at the given
 * index and wraps the three callbacks in lambdas that capture this item. It then hands those
 * lambdas and the item's pending flags to AutomationCard.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem

internal class AutomationListItemContent(
    private val items: List<AutomationTaskUiItem>,
    private val onAction: (AutomationItemAction) -> Unit,
    private val onMore: (AutomationTaskUiItem, Boolean) -> Unit,
    private val onOpenDetail: (AutomationTaskUiItem, Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // items[index] throws if the index is out of range, so callers must pass an index from 0
        // until items.size.
        val automationTaskUiItem = items[index]
        val pending = automationTaskUiItem.pending
        val togglePending = automationTaskUiItem.togglePending
        val onToggle =
            remember(onAction, automationTaskUiItem) {
                { enabled: Boolean -> onAction(AutomationItemAction.Toggle(automationTaskUiItem, enabled)) }
            }
        val onMoreClick =
            remember(onMore, automationTaskUiItem) {
                { expanded: Boolean -> onMore(automationTaskUiItem, expanded) }
            }
        // The index is also a remember key, so if the same item moves to a new position, it gets a
        // fresh lambda that reports its current index.
        val onOpenDetailClick =
            remember(automationTaskUiItem, onOpenDetail, index) {
                { onOpenDetail(automationTaskUiItem, index) }
            }
        AutomationCard(
            item = automationTaskUiItem,
            pending = pending,
            togglePending = togglePending,
            onToggle = onToggle,
            onMore = onMoreClick,
            onOpenDetail = onOpenDetailClick,
        )
    }
}
