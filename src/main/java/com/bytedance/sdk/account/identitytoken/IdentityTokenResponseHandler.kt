/*
 * Watches network responses for an identity token header and passes what it finds to
 * IdentityTokenManager. It acts only when the response succeeded, the identity token feature is
 * enabled in CommonConfigManager, and the response came from the main process. If the header is
 * missing or empty, it may report a missing token. If the header is present, it wraps the value as
 * {"token": value} and hands it on with the request's start time, path and log id.
 */
package com.bytedance.sdk.account.identitytoken

import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.utils.findFirst
import com.ss.android.token.ResponseData
import com.ss.android.token.ResponseHandler
import org.json.JSONObject

/**
 * 监听所有网络请求返回中是否存在identity token
 */
class IdentityTokenResponseHandler : ResponseHandler {

    companion object {
        private const val IDENTITY_TOKEN_HEADER_NAME = "bd-ticket-guard-identity-token"
    }

    /**
     * Responses that fail any of the three checks are ignored.
     */
    override fun handle(response: ResponseData) {
        // @formatter:off
        if (response.isSuccess &&
            CommonConfigManager.isEnableIdentityToken() &&
            response.isMainProcess) {

            // @formatter:on
            val identityToken = response.responseHeaders?.findFirst(IDENTITY_TOKEN_HEADER_NAME)
            val requestPath = response.path
            // 是否存在identity token
            if (identityToken.isNullOrEmpty() || requestPath == "/passport/safe/get_identity_security_token/") {
                // This branch runs when the header is missing or empty, and also for the dedicated
                // token endpoint even if it carried a header. A not-found event is reported only
                // for paths the config expects to carry a token.
                if (CommonConfigManager.isExpectIdentityTokenPath(requestPath)) {
                    IdentityTokenManager.handleIdentityTokenNotFound(
                        enterFrom = "account_sdk_response_filter",
                        getTokenStart = response.requestStartTime,
                        path = requestPath,
                        logId = response.getLogId() ?: "unknown",
                    )
                }
                // Returning here means the dedicated endpoint's header is never forwarded by this
                // handler.
                return
            }
            // This builds the same {"token": ...} JSON shape that the toJsonFormat helper
            // produces.
            val tokenResponse = JSONObject().apply {
                put("token", identityToken)
            }.toString()
            IdentityTokenManager.handleInterceptorIdentityTokenResponse(
                identityToken = tokenResponse,
                enterFrom = "account_sdk_response_filter",
                getTokenStart = response.requestStartTime,
                path = requestPath,
                logId = response.getLogId() ?: "unknown",
            )
        }
    }
}
