/*
 * Provides a pull-refresh skeleton body, invoked on TraePullRefreshSkeletonScope, that is an empty
 * Box filling all available space, so the area is occupied but shows nothing.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bytedance.trae.kmp.ui.components.TraePullRefreshSkeletonScope

private object AutomationContentPullRefreshPlaceholder {
    @Composable
    operator fun TraePullRefreshSkeletonScope.invoke() { Box(Modifier.fillMaxSize()) }
}
