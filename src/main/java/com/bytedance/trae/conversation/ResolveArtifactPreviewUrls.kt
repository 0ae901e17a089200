/*
 * Turns share preview sources into a map from source id to preview URL. Sources are grouped by
 * kind: direct-URL sources map to their own id, while resource-image and local-artifact ids are
 * deduplicated and resolved by two concurrent lookups inside one coroutine scope, and then all
 * three maps are merged.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.chat.share.ShareArtifactPreviewSource
import com.bytedance.trae.conversation.chat.share.ShareArtifactPreviewSourceKind
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun resolveArtifactPreviewUrls(
    sources: List<ShareArtifactPreviewSource>,
    activity: ConversationActivity,
): Map<String, String> = coroutineScope {
    val directUrlSources = sources
        .filter { source -> source.kind == ShareArtifactPreviewSourceKind.DIRECT_URL }
        .associateBy({ it.sourceId }, { it.sourceId })
    val resourceImageSourceIds = sources
        .filter { source -> source.kind == ShareArtifactPreviewSourceKind.RESOURCE_IMAGE }
        .map { it.sourceId }
        .distinct()
    val localArtifactSourceIds = sources
        .filter { source -> source.kind == ShareArtifactPreviewSourceKind.LOCAL_ARTIFACT }
        .map { it.sourceId }
        .distinct()
    // Both lookups start before either is awaited, so they overlap, and the scope waits for both.
    val resourceUrlsDeferred = async { resolveResourceUrls(resourceImageSourceIds) }
    val localUrlsDeferred = async { resolveLocalUrls(localArtifactSourceIds, activity) }

    // If an id appears in more than one map, the later map wins, so a local URL replaces a
    // resource URL, which replaces a direct one.
    directUrlSources + resourceUrlsDeferred.await() + localUrlsDeferred.await()
}
