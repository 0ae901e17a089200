/*
 * Holds the state of one artifact search, including paging cursor and loading flags.
 */
package com.bytedance.trae.kmp.home.myspace.data

/**
 * The defaults describe a search not yet started: no query, no results, zero counts, all flags
 * false.
 */
data class MySpaceSearchSnapshot(
    val query: String? = null,
    val artifacts: List<MySpaceArtifact> = emptyList(),
    val total: Long = 0,
    val pinnedCount: Long = 0,
    val nextPageToken: String? = null,
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
)
