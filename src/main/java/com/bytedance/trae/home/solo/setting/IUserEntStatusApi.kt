/*
 * Declares a POST endpoint that returns the user's enterprise usage as a raw JSON string, and a
 * companion helper that calls it. The helper passes the interface, PATH, the LOGIN host base URL,
 * cookie use and the default BizResponse success codes to TraeHttpConnection.rawBizCall. It also
 * passes a parser that hands the body to CNCommercialApiParser.parseUsage.
 */
package com.bytedance.trae.home.solo.setting

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult

/**
 * 用户企业状态查询 API 接口
 */
interface IUserEntStatusApi {

    /**
     * 查询用户企业用量信息（原始响应）
     *
     * @return Call<String> 原始 JSON 响应
     */
    @POST("trae/api/v2/pay/ide_user_ent_usage")
    fun getUserEntUsageRaw(@Body request: UserEntUsageRequest, @ExtraInfo extraInfo: Any?): Call<String>

    companion object {

        /** 用户企业用量 API 路径 */
        private const val PATH = "/trae/api/v2/pay/ide_user_ent_usage"

        /** 默认成功码集合 */
        private val SUCCESS_CODES = BizResponse.DEFAULT_SUCCESS_CODES

        /**
         * 查询企业用量，并将响应体解析为业务结果
         *
         * @return HttpDataResult 解析后的用户企业用量状态结果
         */
        suspend fun fetchEntUsageRawCall(): HttpDataResult<UserEntStatusResponse> {
            // The request is built with no arguments, so every call sends UserEntUsageRequest's
            // defaults.
            val request = UserEntUsageRequest()
            // The trailing lambda runs with the interface as its receiver and passes rawBizCall's
            // request context as the @ExtraInfo argument.
            return TraeHttpConnection.rawBizCall(
                serviceName = "user_ent_status",
                intf = IUserEntStatusApi::class.java,
                path = PATH,
                baseUrl = HostResolver.getBaseUrl(HostType.LOGIN),
                useCookie = true,
                successCodes = SUCCESS_CODES,
                parseResponse = { body, _ ->
                    CNCommercialApiParser.parseUsage(body)
                },
            ) { requestContext ->
                getUserEntUsageRaw(request, requestContext)
            }
        }
    }
}
