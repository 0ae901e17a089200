/*
 * Turns an artifact prepare request into a ready or failed result. Local URIs and inline image
 * data URLs come back at once as local files, with a no-op lease and a cache access marked not
 * applicable. Every other reference goes through the repository's cache-backed preparation. Inside
 * that step, the request is resolved and downloaded, and the resolved transfer is recorded so the
 * local image result can be built from it.
 */
package com.bytedance.trae.kmp.artifacts.artifact

suspend fun ArtifactRepository.prepare(request: ArtifactPrepareRequest): ArtifactPrepareResult {
    return when (val reference = request.reference) {
        is ArtifactReference.LocalUri -> ArtifactPrepareResult.Ready(
            artifact = PreparedArtifact.LocalFile(
                localUri = reference.uri,
                fileName = request.displayName,
                mimeType = request.mimeType,
                lease = NoopLease,
                imageFormat = declaredImageFormat(request),
            ),
            cacheAccess = ArtifactCacheAccess.notApplicable("local_uri"),
        )
        is ArtifactReference.InlineImage -> ArtifactPrepareResult.Ready(
            artifact = PreparedArtifact.LocalFile(
                localUri = reference.dataUrl,
                fileName = request.displayName,
                mimeType = request.mimeType,
                lease = NoopLease,
                imageFormat = declaredImageFormat(request),
            ),
            cacheAccess = ArtifactCacheAccess.notApplicable("inline_image"),
        )
        else -> {
            // This stays null unless the prepare callback below runs and resolve succeeds, and
            // prepareLocalImageResult receives it either way.
            var transfer: ArtifactRepository.ResolvedArtifactTransfer? = null
            // A request without a cache key fails here, before any cache step or resolution.
            val cacheKey = request.cacheKey() ?: return ArtifactPrepareResult.Failed("artifact location failed")
            val prepared = prepareInRepositoryContext(
                key = cacheKey,
                extension = request.reference.extensionSuffix(),
                cachePolicy = request.cachePolicy,
                resourceType = request.reference.cacheResourceType(),
            ) { cacheKey2, cacheReference2 ->
                val resolved = resolve(request)
                    ?: return@prepareInRepositoryContext ArtifactRepository.PreparedResource.Failed("artifact location failed")
                transfer = resolved
                // The download is marked generated only when the resolved codec policy is
                // TraeHeaderAware, and every other policy downloads with generated set to false.
                download(
                    ArtifactRepository.LocatedDownload(resolved.url, resolved.headers, resolved.auth),
                    cacheKey2,
                    cacheReference2,
                    generated = resolved.codecPolicy == ArtifactCodecPolicy.TraeHeaderAware,
                )
            }
            // A failed cache result keeps its message and cache access details, and a ready one is
            // handed on together with the transfer captured above.
            when (prepared) {
                is ArtifactResourceResult.Failed ->
                    ArtifactPrepareResult.Failed(prepared.message, prepared.cacheAccess)
                is ArtifactResourceResult.Ready -> prepareLocalImageResult(request, transfer, prepared)
            }
        }
    }
}
