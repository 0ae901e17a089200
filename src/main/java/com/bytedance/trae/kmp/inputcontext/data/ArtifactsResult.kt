/*
 * Models each outcome of fetching artifacts: a loaded page, a failure, required authorization, or
 * unavailability, each carrying its own reason.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ArtifactsResult {
    data class Success(
        val page: ArtifactsPage
    ) : ArtifactsResult()

    data class Failure(
        val error: DataFailure
    ) : ArtifactsResult()

    /**
     * The authorization URL defaults to null, since a link may not always be available.
     */
    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val authorizationUrl: String? = null
    ) : ArtifactsResult()

    data class Unavailable(
        val reason: DataUnavailableReason
    ) : ArtifactsResult()
}
