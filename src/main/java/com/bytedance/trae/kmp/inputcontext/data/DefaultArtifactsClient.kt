package com.bytedance.trae.kmp.inputcontext.data

/**
 * Facade for loading Artifact pages.
 *
 * It delegates through the unified context loading client using the ARTIFACTS source.
 */
class DefaultArtifactsClient(
    private val runtime: InputContextRuntime,
    private val client: InputContextDataClient = RegistryInputContextDataClient(),
) : ArtifactsClient {
    /** Returns whether Artifact data can currently be read for this runtime. */
    override fun availability(): DataAvailability {
        return client.availability(ContextSource.ARTIFACTS, runtime)
    }
    /** Loads an Artifact page for the specified source conversation. */
    override suspend fun getSessionArtifacts(sessionId: String, pageSize: Int, pageToken: String?): ArtifactsResult =
        load(sessionId, keyword = "", pageSize, pageToken)

    /** Searches Artifact records in the specified source conversation by keyword. */
    override suspend fun searchSessionArtifacts(
        sessionId: String,
        keyword: String,
        pageSize: Int,
        pageToken: String?,
    ): ArtifactsResult {
        // Checked before load: a blank keyword here would be indistinguishable from the empty
        // keyword that getSessionArtifacts uses for the unfiltered listing.
        if (keyword.isBlank()) return ArtifactsResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        return load(sessionId, keyword, pageSize, pageToken)
    }

    /** Loads the thumbnail of an Artifact; blank ids or URIs are rejected as invalid requests. */
    override suspend fun loadArtifactThumbnail(
        artifactId: String,
        thumbnailUri: String?,
    ): ArtifactThumbnailResult {
        // Either blank value short-circuits with no call to the data client.
        if (artifactId.isBlank() || thumbnailUri.isNullOrBlank()) return ArtifactThumbnailResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        return client.loadThumbnail(
            ContextThumbnailRequest(
                ContextSource.ARTIFACTS,
                runtime,
                artifactId,
                thumbnailUri,
            ),
        ).toArtifactThumbnailResult()
    }

    /**
     * Shared by listing and search; an empty keyword means the unfiltered listing.
     */
    private suspend fun load(
        sessionId: String,
        keyword: String,
        pageSize: Int,
        pageToken: String?,
    ): ArtifactsResult {
        // Invalid input never reaches the client: a zero or negative pageSize returns
        // INVALID_REQUEST. A null pageToken is passed through unchanged.
        if (sessionId.isBlank() || pageSize <= 0) {
            return ArtifactsResult.Unavailable(DataUnavailableReason.INVALID_REQUEST)
        }

        return client.loadPage(
            ContextPageRequest(
                source = ContextSource.ARTIFACTS,
                runtime = runtime,
                query = keyword,
                pageToken = pageToken,
                sessionId = sessionId,
                limit = pageSize,
            ),
        ).toArtifactsResult()
    }
}
