/*
 * Sends one blocking GET to the login host's user-info path with the JWT in the Authorization
 * header, and maps the JSON body onto the nested response classes by their capitalized names.
 */
package com.bytedance.trae.login.user

import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient
import okhttp3.Request

/** Fetches the signed-in user's info from the login host with the session's JWT. */
object UserInfoFetcher {
    private const val USER_INFO_PATH = "trae/auth/user_info"

    private val httpClient by lazy { OkHttpClient() }

    /**
     * Gson leaves a field null when the body lacks its key, so a body that carries only an error
     * has a null result.
     */
    data class UserInfoResponse(
        @SerializedName("ResponseMetadata") val responseMetadata: ResponseMetadata? = null,
        @SerializedName("Result") val result: UserInfoResult? = null,
    )

    data class ResponseMetadata(@SerializedName("Error") val error: ResponseError? = null)

    data class ResponseError(
        @SerializedName("Code") val code: String? = null,
        @SerializedName("Message") val message: String? = null,
    )

    /**
     * Region is read here but is not part of UserInfo.from.
     */
    data class UserInfoResult(
        @SerializedName("UserID") val userId: String? = null,
        @SerializedName("ScreenName") val screenName: String? = null,
        @SerializedName("AvatarUrl") val avatarUrl: String? = null,
        @SerializedName("Email") val email: String? = null,
        @SerializedName("TenantID") val tenantId: String? = null,
        @SerializedName("TenantName") val tenantName: String? = null,
        @SerializedName("Region") val region: String? = null,
    )

    /** The answer, or null when the host gave none. */
    fun doFetch(jwt: String): UserInfoResponse? {
        val request = Request.Builder()
            .url(HostResolver.getBaseUrl(HostType.LOGIN) + USER_INFO_PATH)
            .header("Authorization", "Cloud-IDE-JWT $jwt")
            .get()
            .build()
        /**
         * The HTTP status is not checked: any non-empty body is parsed, an empty or missing body
         * gives null, and a network failure throws IOException from execute. Being blocking, it
         * must run off the main thread.
         */
        return httpClient.newCall(request).execute().use { response ->
            response.body?.string()?.takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, UserInfoResponse::class.java) }
        }
    }
}
