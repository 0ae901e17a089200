/*
 * Models the three outcomes of a contacts list call, so a when expression over them can be
 * exhaustive without an else branch.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class LarkContactsTransportResult {
    data class Success(val page: LarkContactsPageDto) : LarkContactsTransportResult()
    /**
     * Only message and retryable are required; code, HTTP status and request id stay null when
     * unknown.
     */
    data class Failure(
        val code: String? = null,
        val httpStatus: Int? = null,
        val message: String,
        val retryable: Boolean,
        val requestId: String? = null,
    ) : LarkContactsTransportResult()

    /**
     * Every field is optional, so callers must handle a missing authorization URL.
     */
    data class AuthorizationRequired(
        val provider: String? = null,
        val authorizationUrl: String? = null,
        val httpStatus: Int? = null,
        val requestId: String? = null,
    ) : LarkContactsTransportResult()
}
