/*
 * Immutable value bundling a paged artifact list, its totals, page token and loading flags with
 * nested search, lark and larkSearch tab states and a lark auth state.
 */
package com.bytedance.trae.kmp.home.myspace.data

/**
 * Every field has a default, so MySpaceSnapshot() is an empty, unloaded state with zero counts.
 */
data class MySpaceSnapshot(
    val artifacts: List<MySpaceArtifact> = emptyList(),
    val total: Long = 0L,
    val pinnedCount: Long = 0L,
    val nextPageToken: String? = null,
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
    val search: MySpaceSearchSnapshot = MySpaceSearchSnapshot(),
    val lark: MySpaceTabSnapshot = MySpaceTabSnapshot(),
    val larkSearch: MySpaceTabSnapshot = MySpaceTabSnapshot(),
    val larkAuth: MySpaceConnectorAuthSnapshot = MySpaceConnectorAuthSnapshot(),
)
