/*
 * Lets skeleton rows opt into the pull's vertical shift: refreshContent chains one shared offset
 * modifier after whatever modifier a row already has.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * Scope of [TraePullRefreshSkeleton]'s content: rows apply [refreshContent] so they move down with
 * the pull.
 */
@Stable
class TraePullRefreshSkeletonScope(private val verticalOffsetModifier: Modifier) {
    fun refreshContent(modifier: Modifier): Modifier = modifier.then(verticalOffsetModifier)
}
