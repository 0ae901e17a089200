/*
 * Holds one page of converted artifacts and a next-page token, null when paging ends.
 */
package com.bytedance.trae.kmp.home.myspace.data

internal data class MySpaceLarkPage(
    val items: List<MySpaceArtifact>,
    val nextPageToken: String?,
)
