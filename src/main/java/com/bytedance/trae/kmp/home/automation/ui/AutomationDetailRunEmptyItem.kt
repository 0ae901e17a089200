/*
 * Shows the empty-history placeholder as a list item wrapped in the skeleton scope's
 * refreshContent modifier, feeding it canRun and runPending from state.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailState
import com.bytedance.trae.kmp.ui.components.TraePullRefreshSkeletonScope

@Composable
internal fun LazyItemScope.AutomationDetailRunEmptyItem(
    state: AutomationDetailState,
    scope: TraePullRefreshSkeletonScope,
    onAction: (AutomationDetailAction) -> Unit,
) {
    Box(modifier = scope.refreshContent(Modifier)) {
        // The run button's click is turned into a Run action dispatched through onAction.
        AutomationHistoryEmptyState(
            canRun = state.canRun,
            runPending = state.runPending,
            onRunClick = { onAction(AutomationDetailAction.Run) },
        )
    }
}
