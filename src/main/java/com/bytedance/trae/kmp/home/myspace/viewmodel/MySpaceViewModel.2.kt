package com.bytedance.trae.kmp.home.myspace.viewmodel

import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceSearchSnapshot
import com.bytedance.trae.kmp.home.myspace.data.MySpaceSnapshot
import com.bytedance.trae.kmp.home.myspace.data.MySpaceTabSnapshot

internal fun MySpaceSnapshot.toTabSnapshot(): MySpaceTabSnapshot = MySpaceTabSnapshot(
    artifacts = artifacts,
    nextPageToken = nextPageToken,
    hasLoadedFirstPage = hasLoadedFirstPage,
    isLoadingFirstPage = isLoadingFirstPage,
    isLoadingNextPage = isLoadingNextPage,
    nextPageFailed = nextPageFailed,
)

/**
 * total counts only the artifacts loaded so far, not a server-side match count, and totalScanned
 * is always 0 here.
 */
internal fun MySpaceTabSnapshot.toCloudSearchSnapshot(): MySpaceSearchSnapshot = MySpaceSearchSnapshot(
    query = query,
    artifacts = artifacts,
    total = artifacts.size.toLong(),
    pinnedCount = 0L,
    nextPageToken = nextPageToken,
    hasLoadedFirstPage = hasLoadedFirstPage,
    isLoadingFirstPage = isLoadingFirstPage,
    isLoadingNextPage = isLoadingNextPage,
    nextPageFailed = nextPageFailed,
)

/**
 * Ties on mtime fall back to id, descending, so artifacts with equal times keep a fixed order
 * between reloads.
 */
internal fun List<MySpaceArtifact>.sortedByMtimeDescending(): List<MySpaceArtifact> =
    sortedWith(compareByDescending<MySpaceArtifact> { it.mtime }.thenByDescending { it.id })

/**
 * Artifacts that are already unpinned are returned as is; only pinned ones are copied.
 */
internal fun List<MySpaceArtifact>.withoutPinState(): List<MySpaceArtifact> =
    map { artifact ->
        if (artifact.pinnedAt == null) artifact else artifact.copy(pinnedAt = null)
    }
