/*
 * Prepares a file or HTML bundle resource through the repository's cache. HTML bundles are cached
 * with a .zip extension, and a ready bundle is then passed to prepareHtmlBundle.
 */
package com.bytedance.trae.kmp.artifacts.artifact

suspend fun ArtifactRepository.prepare(request: ArtifactResourceRequest): ArtifactResourceResult {
    // The artifactId is used for the key only in the MySpaceProduct domain, so in other domains
    // two requests with the same path share a key when their other key fields match.
    val prepared = prepareInRepositoryContext(
        key = ArtifactCacheKey(
            domain = request.cachePolicy.domain,
            source = request.source,
            cliConversationId = request.cliConversationId,
            artifactId = request.artifactId
                ?.takeIf { request.cachePolicy.domain == ArtifactCacheDomain.MySpaceProduct }
                ?: request.artifactPath,
            rendition = request.rendition,
            resourceType = request.resourceType,
        ).stableId(),
        cachePolicy = request.cachePolicy,
        resourceType = request.resourceType.cacheResourceType(),
        extension = when (request.resourceType) {
            ArtifactResourceType.File -> extensionSuffix(request.artifactPath)
            ArtifactResourceType.HtmlBundle -> ".zip"
        },
        prepare = { cacheKey, cacheReference ->
            prepareArtifactUncached(request, cacheKey, cacheReference)
        },
    )
    return when {
        // Plain files return the cache result unchanged, whether it is failed or ready.
        request.resourceType != ArtifactResourceType.HtmlBundle -> prepared
        prepared is ArtifactResourceResult.Failed -> prepared
        else -> prepareHtmlBundle(request, prepared as ArtifactResourceResult.Ready)
    }
}
