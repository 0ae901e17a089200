/*
 * Holds one page of artifacts with total and pinned counts and an optional next-page token.
 */
package com.bytedance.trae.kmp.home.myspace.data

internal data class MySpacePage(
    val items: List<MySpaceArtifact>,
    val total: Long,
    val pinnedCount: Long,
    val nextPageToken: String?,
)
