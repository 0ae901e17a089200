/*
 * Describes a socket failure by optional HTTP status, API status, log id and error type. toString
 * prints only the HTTP status and the authentication flag, so the other fields stay out of logs.
 */
package com.bytedance.trae.conversation.voice.doubao

internal class DoubaoWebSocketFailure(
    val httpStatusCode: Int? = null,
    val apiStatusCode: String? = null,
    val serverLogId: String? = null,
    val errorType: String? = null,
) {
    /**
     * A null status or any value other than 400, 401 or 403 gives false; for example, 500 is not
     * counted as an authentication failure.
     */
    val isAuthenticationFailure: Boolean
        get() = httpStatusCode in AUTHENTICATION_HTTP_STATUS_CODES

    override fun toString(): String = "DoubaoWebSocketFailure(" +
        "httpStatusCode=$httpStatusCode, " +
        "isAuthenticationFailure=$isAuthenticationFailure)"

    private companion object {
        val AUTHENTICATION_HTTP_STATUS_CODES = setOf(400, 401, 403)
    }
}
