/*
 * fetch builds the service against the login host on every call and folds any failure into null,
 * so callers only test for null.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.GET
import com.bytedance.trae.ApiHost
import com.bytedance.trae.network.TraeHttpConnection
import java.util.concurrent.CancellationException

/**
 * 通用活动接口：新会话入口气泡的活动.
 */
interface IGeneralActivityApi {

    @GET("trae/api/v1/pay/general_activity")
    suspend fun getGeneralActivity(): GeneralActivityResponse

    companion object {
        /** The general activity, or null when the call fails. */
        suspend fun fetch(): GeneralActivityResponse? = try {
            TraeHttpConnection.createService(
                category = "general_activity",
                serviceClass = IGeneralActivityApi::class.java,
                baseUrl = "https://${ApiHost.LOGIN_HOST}/"
            ).getGeneralActivity()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of returning null.
            // Every other Throwable, network and parsing errors included, becomes null.
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
