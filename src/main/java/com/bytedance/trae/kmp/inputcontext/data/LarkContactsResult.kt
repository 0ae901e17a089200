/*
 * Sealed outcome of a contacts lookup: either a page, or the reason none came back, so an
 * exhaustive when covers all four cases.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class LarkContactsResult {
    data class Success(
        val page: LarkContactsPage,
    ) : LarkContactsResult()

    /**
     * authorizationUrl defaults to null, so callers cannot count on having a link.
     */
    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val provider: String,
        val authorizationUrl: String? = null,
    ) : LarkContactsResult()

    data class Unavailable(
        val reason: DataUnavailableReason,
    ) : LarkContactsResult()

    data class Failure(
        val error: DataFailure,
    ) : LarkContactsResult()
}
