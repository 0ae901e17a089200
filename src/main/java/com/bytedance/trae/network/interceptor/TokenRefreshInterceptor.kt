/*
 * Handles tokens for outgoing requests in two phases. Before sending, an optional gate asks the
 * provider whether to refresh, and swaps in the new token if it gets one. After sending, a 401
 * triggers a blocking refresh and one retried request. The provider sits in a volatile companion
 * field, is set by setProvider and is read once per call. TokenRefreshResultResolver maps each
 * refresh outcome to new token, keep session or logout, and logout itself is left to the provider.
 * Each stage is reported as a monitoring event with timing, and exceptions from logging and
 * reporting are caught.
 */
package com.bytedance.trae.network.interceptor

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.trae.network.ITokenRefreshProvider
import com.bytedance.trae.network.TokenRefreshConfig
import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshRequestTag
import com.bytedance.trae.network.TokenRefreshResult
import com.bytedance.trae.platform.service.ApmService
import com.bytedance.trae.utils.logger.FLogger
import java.net.URI
import org.json.JSONObject

/**
 * Token 刷新拦截器
 *
 * 请求前按 provider 的判定刷新 token；服务端返回 401 时再走 401 刷新兜底。
 */
class TokenRefreshInterceptor : Interceptor {

    companion object {
        private const val TAG = "TokenRefreshInterceptor"
        private const val EVENT_NAME = "icube_token_refresh_interceptor"
        private const val HEADER_CLOUDIDE_TOKEN = "X-Cloudide-Token"
        private const val HEADER_IDE_TOKEN = "x-ide-token"
        private const val HEADER_AUTHORIZED_SERVICES = "X-Trae-Authorized-Services"
        private const val AUTHORIZED_SERVICE_FEISHU = "feishu"

        /**
         * Volatile, so a provider swapped on one thread is seen by requests on other threads;
         * while it is null, every response passes through unchanged.
         */
        @Volatile
        private var provider: ITokenRefreshProvider? = null

        /**
         * 设置 provider。可多次调用，后设置的覆盖先前的（hot-swap）。
         */
        fun setProvider(p: ITokenRefreshProvider) {
            provider = p
        }
    }

    /**
     * Host and path parsed from the request URL; path is never empty, so shouldIntercept always
     * receives at least "/".
     */
    private data class RequestTarget(
        val host: String,
        val path: String,
    )

    override fun intercept(chain: Interceptor.Chain?): SsResponse<*>? {
        if (chain == null) return null
        var request = chain.request() ?: return null

        /**
         * Requests carrying a TokenRefreshRequestTag skip both the gate and the 401 handling.
         */
        if (request.tag<TokenRefreshRequestTag>(TokenRefreshRequestTag::class.java) != null) {
            return chain.proceed(request)
        }

        val target = extractRequestTarget(request.url)
        val host = target?.host
        /**
         * The volatile provider is read once. It is kept only when the URL parses, the request has
         * a non-empty token and the provider accepts the host and path, and that same instance
         * serves the rest of this call.
         */
        val intercepted = provider?.takeIf {
            target != null && extractToken(request) != null && it.shouldIntercept(target.host, target.path)
        }

        /**
         * Set when the gate's refresh ends in a LOGOUT failure, so the 401 branch below neither
         * refreshes nor logs out a second time for this request.
         */
        var providerHandledRequest = false
        if (intercepted != null && host != null) {
            val currentToken = extractToken(request)
            // The gate needs requestGateEnabled and the provider's consent; interceptorEnabled
            // does not affect this branch.
            if (
                currentToken != null &&
                TokenRefreshConfig.requestGateEnabled &&
                intercepted.shouldRefreshBeforeRequest()
            ) {
                val startTime = System.currentTimeMillis()
                val providerName = intercepted.getIdentity()
                reportEvent(
                    stage = "gate_triggered",
                    identity = providerName,
                    host = host,
                    duration = 0,
                )

                // Blocks until the provider answers. On success the outgoing request is rebuilt
                // with the new token; on failure it is still sent with the old token.
                when (val result = intercepted.refreshTokenBlocking(currentToken)) {
                    is TokenRefreshResult.Success -> {
                        val duration = System.currentTimeMillis() - startTime
                        request = requestWithToken(request, result.newToken)
                        reportEvent(
                            stage = "gate_refresh_success",
                            identity = providerName,
                            host = host,
                            duration = duration,
                        )
                    }

                    is TokenRefreshResult.Failure -> {
                        val duration = System.currentTimeMillis() - startTime
                        reportEvent(
                            stage = "gate_fail_open",
                            identity = providerName,
                            host = host,
                            errorCode = result.errorCode,
                            errorMessage = result.errorMessage,
                            duration = duration,
                        )
                        // Only LOGOUT failures trigger logout here; the request is still sent
                        // below, and any 401 it gets is returned as is.
                        if (result.action == TokenRefreshFailureAction.LOGOUT) {
                            intercepted.onLogoutRequired(result.errorCode, result.errorMessage)
                            providerHandledRequest = true
                        }
                    }
                }
            }
        }

        val response = chain.proceed(request)

        // 只处理 401
        if (response == null || response.code() != 401) {
            return response
        }

        if (isFeishuConnectorAuthorizationRequest(request)) {
            return response
        }

        /**
         * interceptorEnabled gates only this 401 recovery path; the checks below return the 401
         * untouched when no provider accepted the request.
         */
        if (providerHandledRequest || !TokenRefreshConfig.interceptorEnabled) {
            return response
        }

        if (intercepted == null) {
            return response
        }

        if (host == null) {
            return response
        }

        /**
         * After a gate refresh this is already the new token, since requestWithToken rewrote the
         * headers, so that token is the one passed as rejected.
         */
        val currentToken = extractToken(request) ?: return response
        val providerName = intercepted.getIdentity()

        logInfo("401 detected for host=$host, attempting token refresh")
        reportEvent(stage = "triggered", identity = providerName, host = host)

        /**
         * Taken before the blocking refresh, so every reported duration includes refresh time, and
         * the retry stages also include the retried request.
         */
        val startTime = System.currentTimeMillis()
        return handleRefreshResult(
            initialResult = intercepted.refreshTokenBlocking(currentToken),
            provider = intercepted,
            chain = chain,
            request = request,
            rejectedToken = currentToken,
            originalResponse = response,
            identity = providerName,
            host = host,
            startTime = startTime,
        )
    }

    /**
     * Turns a refresh outcome into the response the caller receives: the retried response for a
     * new token, otherwise the original 401. The resolver invokes the lambda below only for an
     * initial RETRY failure, which is why the cast to Failure there holds.
     */
    private fun handleRefreshResult(
        initialResult: TokenRefreshResult,
        provider: ITokenRefreshProvider,
        chain: Interceptor.Chain,
        request: Request,
        rejectedToken: String,
        originalResponse: SsResponse<*>?,
        identity: String,
        host: String,
        startTime: Long,
    ): SsResponse<*>? {
        return when (
            val result = TokenRefreshResultResolver.resolve(initialResult) {
                logInfo("Token refresh retry requested (code=${(initialResult as TokenRefreshResult.Failure).errorCode}), retrying once")
                provider.refreshTokenBlocking(rejectedToken)
            }
        ) {
            is ResolvedTokenRefreshResult.UseNewToken -> {
                val duration = System.currentTimeMillis() - startTime
                logInfo("Token refresh success, retrying request")
                reportEvent(stage = "result_success", identity = identity, host = host, duration = duration)
                // Retried exactly once. A second 401 forces logout, a successful status is
                // reported, and any other status is returned with no event.
                val retryResponse = retryWithNewToken(chain, request, result.token)
                // 重试请求本身返回 401（token 仍被拒绝），等同于终态失败，需要登出
                if (retryResponse != null && retryResponse.code() == 401) {
                    val retryDuration = System.currentTimeMillis() - startTime
                    reportEvent(
                        stage = "retry_unauthorized",
                        identity = identity,
                        host = host,
                        errorCode = "retry_unauthorized",
                        errorMessage = retryResponse.message(),
                        duration = retryDuration,
                        logoutSource = "retry_unauthorized",
                    )
                    provider.onLogoutRequired("retry_unauthorized", retryResponse.message())
                } else if (retryResponse != null && retryResponse.isSuccessful) {
                    val retryDuration = System.currentTimeMillis() - startTime
                    reportEvent(stage = "retry_success", identity = identity, host = host, duration = retryDuration)
                }
                retryResponse
            }

            is ResolvedTokenRefreshResult.KeepSession -> {
                val duration = System.currentTimeMillis() - startTime
                logWarn("Token refresh failed, keeping session: action=${result.failure.action}, code=${result.failure.errorCode}")
                reportEvent(
                    stage = "result_keep_session",
                    identity = identity,
                    host = host,
                    errorCode = result.failure.errorCode,
                    errorMessage = result.failure.errorMessage,
                    duration = duration,
                )
                // Reached for KEEP_SESSION, or for a RETRY whose second attempt did not end in
                // LOGOUT; the session stays and the original 401 is returned.
                originalResponse
            }

            is ResolvedTokenRefreshResult.Logout -> {
                val duration = System.currentTimeMillis() - startTime
                logWarn("Token refresh reached terminal failure: action=${result.failure.action}, code=${result.failure.errorCode}")
                reportEvent(
                    stage = "result_logout",
                    identity = identity,
                    host = host,
                    errorCode = result.failure.errorCode,
                    errorMessage = result.failure.errorMessage,
                    duration = duration,
                    logoutSource = logoutSourceFor(result.failure.errorCode),
                )
                // Logout is left to the provider, and the caller still receives the original 401.
                provider.onLogoutRequired(result.failure.errorCode, result.failure.errorMessage)
                originalResponse
            }
        }
    }

    /**
     * Sends a rebuilt copy down the same chain; a null result is returned unchanged.
     */
    private fun retryWithNewToken(
        chain: Interceptor.Chain,
        request: Request,
        newToken: String,
    ): SsResponse<*>? {
        val retryRequest = requestWithToken(request, newToken)
        return chain.proceed(retryRequest)
    }

    /**
     * Example: headers X-Cloudide-Token: a and Authorization: b become x-ide-token: n,
     * X-Cloudide-Token: n and Authorization: b. With no X-Cloudide-Token, only x-ide-token: n is
     * set, added even if it was absent. Name matching ignores case, so copies in any casing are
     * removed.
     */
    private fun requestWithToken(request: Request, newToken: String): Request {
        // 只更新 x-ide-token 和 X-Cloudide-Token，不动 Authorization
        val headers = request.headers.toMutableList()
        // Checked before removal, because X-Cloudide-Token is re-added only when the request
        // already had one.
        val hadCloudideToken = headers.any { it.name.equals("X-Cloudide-Token", ignoreCase = true) }
        headers.removeAll { it.name.equals(HEADER_IDE_TOKEN, ignoreCase = true) }
        headers.removeAll { it.name.equals(HEADER_CLOUDIDE_TOKEN, ignoreCase = true) }
        headers.add(Header(HEADER_IDE_TOKEN, newToken))
        if (hadCloudideToken) {
            headers.add(Header(HEADER_CLOUDIDE_TOKEN, newToken))
        }
        return request.newBuilder()
            .headers(headers)
            .build()
    }

    /**
     * Returns null for a null or empty URL, one that fails to parse, or one without a host. The
     * query is dropped, the raw path keeps its percent-encoding, and an empty path becomes "/".
     */
    private fun extractRequestTarget(url: String?): RequestTarget? {
        if (url.isNullOrEmpty()) return null
        return try {
            val uri = URI(url)
            val host = uri.host?.takeIf { it.isNotEmpty() } ?: return null
            val path = uri.rawPath?.takeIf { it.isNotEmpty() } ?: "/"
            RequestTarget(host = host, path = path)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * An empty value counts as missing, so an empty X-Cloudide-Token falls through to x-ide-token;
     * a null result leaves the request unintercepted.
     */
    private fun extractToken(request: Request): String? {
        // 优先取 X-Cloudide-Token，fallback 到 x-ide-token
        return request.headers.firstOrNull { it.name.equals(HEADER_CLOUDIDE_TOKEN, ignoreCase = true) }
            ?.value?.takeIf { it.isNotEmpty() }
            ?: request.headers.firstOrNull { it.name.equals(HEADER_IDE_TOKEN, ignoreCase = true) }
                ?.value?.takeIf { it.isNotEmpty() }
    }

    /**
     * 判断是否是 Feishu connector 授权请求。
     *
     * 此类请求的 401 不进入 token 刷新及登出流程。
     */
    private fun isFeishuConnectorAuthorizationRequest(request: Request): Boolean {
        // Every matching header is split on commas and each entry trimmed, so a list of several
        // services matches if any entry equals AUTHORIZED_SERVICE_FEISHU, ignoring case.
        return request.headers
            .filter { it.name.equals(HEADER_AUTHORIZED_SERVICES, ignoreCase = true) }
            .flatMap { it.value.split(',') }
            .any { it.trim().equals(AUTHORIZED_SERVICE_FEISHU, ignoreCase = true) }
    }

    /**
     * Any Throwable from the logger is caught, so logging cannot break request handling.
     */
    private fun logInfo(message: String) {
        try {
            FLogger.i(TAG, message)
        } catch (_: Throwable) {
            // 日志异常静默忽略
        }
    }

    private fun logWarn(message: String) {
        try {
            FLogger.w(TAG, message)
        } catch (_: Throwable) {
            // 日志异常静默忽略
        }
    }

    /**
     * 将 retry_unauthorized / terminal code / provider flag upgrade 三类 logout 来源分开上报。
     */
    private fun logoutSourceFor(errorCode: String?): String = when (errorCode) {
        "retry_unauthorized" -> "retry_unauthorized"
        "20101", "20311", "20324", "20404", "bytecloud_no_refresh" -> "terminal_code"
        else -> "flag_upgrade"
    }

    /**
     * Category holds stage, identity and, when given, error_code and logout_source; metric holds
     * duration_ms, 0 by default; extra holds host and an optional error_message.
     */
    private fun reportEvent(
        stage: String,
        identity: String,
        host: String,
        errorCode: String? = null,
        errorMessage: String? = null,
        duration: Long = 0,
        logoutSource: String? = null,
    ) {
        try {
            val category = JSONObject().apply {
                put("stage", stage)
                put("identity", identity)
                errorCode?.let { put("error_code", it) }
                logoutSource?.let { put("logout_source", it) }
            }
            val metric = JSONObject().apply { put("duration_ms", duration) }
            val extra = JSONObject().apply {
                put("host", host)
                errorMessage?.let { put("error_message", it) }
            }
            ApmService.monitorEventForSlardar(EVENT_NAME, category, metric, extra)
        } catch (_: Exception) {
            // 上报失败不影响主逻辑
        }
    }
}
