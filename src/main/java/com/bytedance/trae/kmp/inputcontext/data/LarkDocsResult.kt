/*
 * Models the outcome of a docs request as one of four cases: a page, required authorization,
 * unavailability with a reason, or a failure.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class LarkDocsResult {
    data class Success(
        val page: LarkDocsPage,
    ) : LarkDocsResult()

    /**
     * Provider is non-null here, while the authorization URL may be null.
     */
    data class AuthorizationRequired(
        val reason: DataAuthorizationReason,
        val provider: String,
        val authorizationUrl: String? = null,
    ) : LarkDocsResult()

    data class Unavailable(
        val reason: DataUnavailableReason,
    ) : LarkDocsResult()

    data class Failure(
        val error: DataFailure,
    ) : LarkDocsResult()
}
