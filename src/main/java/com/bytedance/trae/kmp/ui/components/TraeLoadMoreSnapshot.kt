package com.bytedance.trae.kmp.ui.components

import androidx.compose.runtime.Stable

/**
 * 不可变的列表事实。
 */
@Stable
internal data class TraeLoadMoreSnapshot(
    val isScrolling: Boolean,
    val isNearEnd: Boolean,
    val scrolledForward: Boolean,
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int,
    val enabled: Boolean,
    val hasNextPage: Boolean,
    val isLoadingNextPage: Boolean,
    val canScrollBackward: Boolean,
)
