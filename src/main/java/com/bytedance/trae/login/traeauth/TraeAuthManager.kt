package com.bytedance.trae.login.traeauth

import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TokenRefreshConfig
import com.bytedance.trae.network.TokenRefreshFailureAction
import com.bytedance.trae.network.TokenRefreshResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Exchanges the session's refresh token for a new token at the login host. */
object TraeAuthManager {
    private const val EXCHANGE_TOKEN_PATH = "trae/auth/exchange_token"

    private val httpClient by lazy { OkHttpClient() }

    /**
     * Posts [refreshToken] to the login host, saves the new token (and a new refresh token when
     * the answer carries one) and hands the outcome to [callback] on the calling thread.
     */
    fun performExchangeForInterceptor(
        refreshToken: String,
        rejectedToken: String,
        callback: (TokenRefreshResult) -> Unit,
    ) {
        val body = JSONObject().put("refresh_token", refreshToken).toString()
            .toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(HostResolver.getBaseUrl(HostType.LOGIN) + EXCHANGE_TOKEN_PATH)
            .post(body)
            .build()
        val result = try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // The answer's own code, else the HTTP status, decides through the shared policy.
                    val code = runCatching { JSONObject(response.body?.string().orEmpty()).optString("code") }
                        .getOrNull()?.takeIf { it.isNotEmpty() } ?: response.code.toString()
                    TokenRefreshResult.Failure(
                        errorCode = code,
                        errorMessage = response.message,
                        action = TokenRefreshFailurePolicy.resolveForInterceptor(code, TokenRefreshConfig.exchangeFailureLogoutEnabled),
                    )
                } else {
                    val json = JSONObject(response.body?.string().orEmpty())
                    val token = json.optString("token")
                    if (token.isEmpty()) {
                        TokenRefreshResult.Failure("no_token", "Exchange answered no token", TokenRefreshFailureAction.KEEP_SESSION)
                    } else {
                        TraeAuthStorage.saveJwtToken(token, json.optLong("token_expire_at"))
                        json.optString("refresh_token").takeIf { it.isNotEmpty() }?.let {
                            TraeAuthStorage.saveRefreshToken(it, json.optLong("refresh_expire_at"))
                        }
                        TokenRefreshResult.Success(token)
                    }
                }
            }
        } catch (e: Exception) {
            TokenRefreshResult.Failure("network", e.message, TokenRefreshFailureAction.RETRY)
        }
        callback(result)
    }
}
