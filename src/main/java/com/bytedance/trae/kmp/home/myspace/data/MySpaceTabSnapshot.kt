/*
 * Immutable paging state for one tab: an optional query, loaded artifacts, next-page token, and
 * loading and failure flags.
 */
package com.bytedance.trae.kmp.home.myspace.data

data class MySpaceTabSnapshot(
    val query: String? = null,
    val artifacts: List<MySpaceArtifact> = emptyList(),
    val nextPageToken: String? = null,
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
)
