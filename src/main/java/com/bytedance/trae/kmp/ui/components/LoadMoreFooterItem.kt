/*
 * Renders the load-more footer as a lazy list item, through a class that implements the composable
 * item lambda type.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Load-more footer rendered as an item inside a lazy list.
 */
internal class LoadMoreFooterItem(
    private val latestLoading: State<Boolean>,
    private val latestDescription: State<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Both States are read during composition, so a change in loading or the description
        // recomposes the footer.
        TraeLoadMoreFooter(
            isLoading = latestLoading.value,
            contentDescription = latestDescription.value,
        )
    }
}
