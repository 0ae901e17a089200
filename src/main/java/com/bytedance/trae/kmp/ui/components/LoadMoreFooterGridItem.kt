/*
 * Renders the load-more footer as a grid item, through a class that implements the composable
 * grid-item lambda type.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Named composable block for grid-list load-more footer items.
 */
internal class LoadMoreFooterGridItem(
    private val latestLoading: State<Boolean>,
    private val latestDescription: State<String>,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyGridItemScope) {
        // Both States are read during composition, so this item recomposes when loading or the
        // description changes.
        TraeLoadMoreFooter(
            isLoading = latestLoading.value,
            contentDescription = latestDescription.value,
        )
    }
}
