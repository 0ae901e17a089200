/*
 * Draws the footer item of the history list: a centered spinner while the next page loads,
 * otherwise a blank 24dp spacer. Both cases are wrapped by the skeleton scope's refreshContent
 * modifier.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailState
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.components.TraePullRefreshSkeletonScope
import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Composable
internal fun LazyItemScope.AutomationDetailLoadingItem(
    state: AutomationDetailState,
    loadingDescription: String,
    scope: TraePullRefreshSkeletonScope,
) {
    Box(modifier = scope.refreshContent(Modifier)) {
        // Only isLoadingNextPage picks the branch, so the footer is never removed, just swapped
        // between spinner and gap.
        if (state.history.isLoadingNextPage) {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                // The spinner carries loadingDescription as its content description so
                // accessibility services can announce the load.
                TraeActivityIndicator(
                    modifier = Modifier
                        .size(20.dp)
                        .semantics { contentDescription = loadingDescription },
                    color = TraeTheme.colors.bgBgInvertActive,
                )
            }
        } else {
            // Clearing semantics with an empty block hides this spacer from accessibility
            // services.
            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp).clearAndSetSemantics { })
        }
    }
}
