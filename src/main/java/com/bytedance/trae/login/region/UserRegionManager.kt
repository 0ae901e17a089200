/*
 * Keeps the user's region in TraeAuthStorage from two sources: the fetched user info, and the
 * login host's check-login answer for a JWT. Either source saves only a non-empty region, so a
 * blank answer leaves the stored region as it was.
 */
package com.bytedance.trae.login.region

import com.bytedance.trae.login.traeauth.TraeAuthException
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfoFetcher
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The signed-in user's region: taken from the user info, then confirmed by the login host's check-login. */
object UserRegionManager {
    private const val CHECK_LOGIN_PATH = "trae/auth/check_login"

    private val httpClient by lazy { OkHttpClient() }

    fun applyRegionFromUserInfo(userInfo: UserInfoFetcher.UserInfoResult) {
        userInfo.region?.takeIf { it.isNotEmpty() }?.let(TraeAuthStorage::saveRegion)
    }

    /** Asks the login host whether the JWT is signed in, and keeps the region it answers. */
    fun performCheckLoginSync(jwt: String) {
        // Blocks the caller's thread. It posts an empty body with the JWT under the Cloud-IDE-JWT
        // scheme, so on Android it must run off the main thread.
        val request = Request.Builder()
            .url(HostResolver.getBaseUrl(HostType.LOGIN) + CHECK_LOGIN_PATH)
            .header("Authorization", "Cloud-IDE-JWT $jwt")
            .post(ByteArray(0).toRequestBody())
            .build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Only server errors are retryable: 503 gives isRetryable true, 401 gives false.
                throw TraeAuthException(response.code.toString(), "check login failed", isRetryable = response.code >= 500, step = "check_login", httpCode = response.code)
            }
            // An empty body is read as {}, and a missing region saves nothing. use closes the
            // response in every case.
            JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" }).optString("region").takeIf { it.isNotEmpty() }
                ?.let(TraeAuthStorage::saveRegion)
        }
    }
}
