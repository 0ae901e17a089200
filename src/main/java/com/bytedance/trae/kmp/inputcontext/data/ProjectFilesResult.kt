/*
 * Sealed outcome of a project-files lookup, so callers can handle success, authorization,
 * unavailability and failure exhaustively in a when expression.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ProjectFilesResult {
    data class Success(
        val page: ProjectFilesPage
    ) : ProjectFilesResult()

    /**
     * The authorizationUrl defaults to null when only a reason is known.
     */
    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val authorizationUrl: String? = null
    ) : ProjectFilesResult()

    data class Unavailable(
        val reason: DataUnavailableReason
    ) : ProjectFilesResult()

    data class Failure(
        val error: DataFailure
    ) : ProjectFilesResult()
}
