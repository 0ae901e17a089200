/*
 * Renders one row of a lazy list of automation executions: the entry at the given index is shown
 * as an AutomationExecutionCard inside a Box whose modifier comes from the pull-refresh skeleton
 * scope, and a click on the card calls onAction with that entry.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionUiItem
import com.bytedance.trae.kmp.ui.components.TraePullRefreshSkeletonScope

internal class AutomationDetailItemContent(
    private val items: List<Any?>,
    private val refreshSkeleton: TraePullRefreshSkeletonScope,
    private val onAction: (AutomationExecutionUiItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Throws if the entry is null or not an AutomationExecutionUiItem.
        val item = items[i] as AutomationExecutionUiItem
        Box(
            modifier = refreshSkeleton.refreshContent(Modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            // Keyed on onAction and item, so the card receives the same click lambda until either
            // one changes.
            val onClick = remember(onAction, item) { { onAction(item) } }
            AutomationExecutionCard(
                item,
                onClick,
            )
        }
    }
}
