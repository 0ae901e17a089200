/*
 * Builds retrofit services whose requests pass through three interceptors in order: caller
 * headers, then the token, then token refresh. safeCall wraps a single call and turns the envelope
 * or any exception into an HttpDataResult. Success depends on the envelope's business code, not on
 * the HTTP status.
 */
package com.bytedance.trae.network

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.trae.network.interceptor.TokenRefreshInterceptor
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.FLogger
import com.bytedance.ttnet.utils.RetrofitUtils
import java.util.concurrent.CancellationException

/**
 * The app's HTTP client: retrofit services over the network SDK. Every request carries the given
 * headers and the session token, and runs the token refresh interceptor.
 */
object TraeHttpConnection {
    private const val TAG = "TraeHttpConnection"

    private const val HEADER_IDE_TOKEN = "x-ide-token"

    /**
     * A single refresh interceptor instance is shared by every service that is created.
     */
    private val tokenRefreshInterceptor = TokenRefreshInterceptor()

    /** Sends the session's token unless the request already carries one. */
    private val tokenInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Read on every request, so a token that changes after the service was built is still
        // used.
        val token = ISdkCommonHttp.getToken()
        // The header name is compared ignoring case. A token already set by headersInterceptor,
        // which runs earlier, is left as is.
        if (token.isEmpty() || request.headers.any { it.name.equals(HEADER_IDE_TOKEN, ignoreCase = true) }) {
            return@Interceptor chain.proceed(request)
        }
        // Appends the token header and keeps all existing headers.
        chain.proceed(request.newBuilder().headers(request.headers + Header(HEADER_IDE_TOKEN, token)).build())
    }

    /** A raw call's outcome together with the HTTP response it came from. */
    data class RawBizCallResult<T>(
        val result: HttpDataResult<T>,
        val ssResponse: SsResponse<*>?,
    )

    /**
     * Builds a new retrofit instance on every call. The default base URL is evaluated per call, so
     * it follows the current region.
     */
    fun <T> createService(
        category: String,
        serviceClass: Class<T>,
        baseUrl: String = HostResolver.getBaseUrl(HostType.AI),
        headers: Map<String, String> = emptyMap(),
    ): T {
        FLogger.d(TAG, "createService category=$category base=$baseUrl")
        /**
         * Order matters: header merging runs before the token check, so caller headers can supply
         * the token themselves.
         */
        val interceptors = listOf(headersInterceptor(headers), tokenInterceptor, tokenRefreshInterceptor)
        return RetrofitUtils.createSsRetrofit(baseUrl, interceptors, null).create(serviceClass)
    }

    /**
     * Runs one call on a fresh service; the business code decides success. Cancellation gives
     * -1001, any other exception -1000, a missing envelope -1005.
     */
    suspend fun <S, T> safeCall(
        tag: String,
        daoType: Class<S>,
        commonHeaders: Map<String, String> = emptyMap(),
        call: suspend (S) -> BizResponse<T>,
        bizSuccessCodes: Set<Long> = BizResponse.DEFAULT_SUCCESS_CODES,
    ): HttpDataResult<T> {
        return try {
            // A fresh service is created for each safeCall.
            val resp: BizResponse<T>? = call(createService(tag, daoType, headers = commonHeaders))
            when {
                // -1005 marks a call that returned no envelope.
                resp == null -> HttpDataResult.Error(-1005, "BizResponse is null", Exception("BizResponse is null"))
                // The success set can be changed per call. The HTTP response is not kept, so
                // ssResponse stays null.
                resp.code in bizSuccessCodes -> HttpDataResult.Success(resp, null)
                else -> HttpDataResult.Error(resp.code.toInt(), resp.message ?: resp.msg ?: "", null)
            }
        } catch (e: CancellationException) {
            HttpDataResult.Error(-1001, "", e)
        } catch (e: Throwable) {
            FLogger.w(TAG, "safeCall $tag failed", e)
            // The message falls back to "" when the exception has none.
            HttpDataResult.Error(-1000, e.message ?: "", e)
        }
    }

    /** Adds the given headers to each request, replacing same-named ones. */
    private fun headersInterceptor(headers: Map<String, String>) = Interceptor { chain ->
        val request = chain.request()
        if (headers.isEmpty()) return@Interceptor chain.proceed(request)
        // Request headers whose names match a caller key, ignoring case, are dropped before the
        // caller's values are appended. For example, "Accept: a" with the map accept→b leaves only
        // "accept: b".
        val merged = request.headers.filterNot { h -> headers.keys.any { it.equals(h.name, ignoreCase = true) } } +
            headers.map { (name, value) -> Header(name, value) }
        chain.proceed(request.newBuilder().headers(merged).build())
    }
}
