/*
 * Declares three suspend HTTP endpoints for the Starbucks coupon query, claim and activity data,
 * each returning a RemoteResponse. The companion's safeCall requests the service, runs one
 * endpoint call on it and turns the outcome into an HttpDataResult, so callers get a result value
 * instead of a thrown exception.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.ApiHost
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import java.util.concurrent.CancellationException

/**
 * 星巴克优惠券接口.
 */
interface IStarbucksApi {

    /**
     * 查询星巴克券.
     */
    @GET("trae/api/v1/pay/starbucks/query")
    suspend fun queryStarbucksCoupon(): RemoteResponse<QueryStarbucksCouponData>

    /**
     * 领取星巴克券.
     */
    @POST("trae/api/v1/pay/starbucks/claim")
    suspend fun claimStarbucksCoupon(): RemoteResponse<ClaimStarbucksCouponData>

    /**
     * 获取星巴克活动信息.
     */
    @GET("trae/api/v1/pay/starbucks/activity")
    suspend fun getStarbucksActivity(): RemoteResponse<GetStarbucksActivityData>

    companion object {

        // Result codes are -1005 for a null response, -1001 for cancellation and -1000 for any
        // other throwable.
        suspend fun <T> safeCall(
            headers: Map<String, String> = emptyMap(),
            call: suspend IStarbucksApi.() -> RemoteResponse<T>?
        ): HttpDataResult<T> {
            return try {
                // The service is requested inside the try on every call, with its base URL built
                // from ApiHost.LOGIN_HOST over HTTPS.
                val api = TraeHttpConnection.createService(
                    category = "starbucks",
                    serviceClass = IStarbucksApi::class.java,
                    baseUrl = "https://${ApiHost.LOGIN_HOST}/"
                )
                // A null response returns Error -1005. A non-null one becomes Success even when
                // its code reports a server-side failure, because code, msg and data are copied
                // into BizResponse unchanged.
                val response = api.call() ?: return HttpDataResult.Error(
                    -1005,
                    "BizResponse is null",
                    Exception("BizResponse is null")
                )
                // 将 RemoteResponse 转换为 BizResponse
                HttpDataResult.Success(
                    BizResponse(
                        code = response.code,
                        msg = response.msg,
                        data = response.data
                    )
                )
            } catch (e: CancellationException) {
                // Cancellation is matched before Throwable so it gets -1001 rather than the
                // generic -1000.
                HttpDataResult.Error(-1001, "", e)
            } catch (e: Throwable) {
                // Any other failure, including one thrown while creating the service, becomes
                // -1000 with an empty message.
                HttpDataResult.Error(-1000, "", e)
            }
        }
    }
}
