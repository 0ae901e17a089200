/*
 * Declares the privacy-mode query and operation endpoints, and wraps them in companion calls that
 * check the server code. Each wrapper builds a new service against the login host. It returns the
 * response when the code is in BizResponse.DEFAULT_SUCCESS_CODES and throws otherwise.
 */
package com.bytedance.trae.home.solo.setting

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse

/**
 * 隐私模式接口：查询与开关（LOGIN 域名）
 */
interface IPrivacyModeApi {

    @GET("trae/api/v1/privacy_mode/query")
    suspend fun queryPrivacyMode(): PrivacyModeQueryResponse

    @POST("trae/api/v1/privacy_mode/operation")
    suspend fun operatePrivacyMode(@Body request: PrivacyModeOperationRequest): PrivacyModeOperationResponse

    /**
     * Both calls throw when the request fails or the server answers with a code other than
     * success, so callers handle one failure path.
     */
    companion object {
        private fun api(): IPrivacyModeApi = TraeHttpConnection.createService(
            category = "privacy_mode",
            serviceClass = IPrivacyModeApi::class.java,
            baseUrl = HostResolver.getBaseUrl(HostType.LOGIN),
        )

        /**
         * check throws IllegalStateException with the server message, or with an empty message
         * when the server sent none.
         */
        suspend fun query(): PrivacyModeQueryResponse =
            api().queryPrivacyMode().also { check(it.code in BizResponse.DEFAULT_SUCCESS_CODES) { it.message.orEmpty() } }

        /**
         * The switch goes out as the string "open" for true and "close" for false.
         */
        suspend fun toggle(open: Boolean): PrivacyModeOperationResponse =
            api().operatePrivacyMode(PrivacyModeOperationRequest(if (open) "open" else "close"))
                .also { check(it.code in BizResponse.DEFAULT_SUCCESS_CODES) { it.message.orEmpty() } }
    }
}
