package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.interaction.Interaction
import kotlinx.coroutines.flow.Flow

/**
 * 列表加载更多所需的内部滚动状态。
 */
internal class TraeLazyLoadMoreState(
    val identity: Any,
    val interactions: Flow<Interaction>,
    val isScrollInProgress: () -> Boolean,
    val lastScrolledForward: () -> Boolean,
    val firstVisibleItemIndex: () -> Int,
    val firstVisibleItemScrollOffset: () -> Int,
    val isNearEnd: () -> Boolean,
    val canScrollBackward: () -> Boolean,
    val totalItemsCount: () -> Int,
)
