package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST

/**
 * Third party token API service interface
 *
 * This interface provides methods for managing third-party tokens:
 * - Get third party token
 * - Set third party token
 * - Disconnect third party token
 *
 * All methods are suspend functions using coroutines for asynchronous operations.
 */
interface IThirdPartyTokenApi {

    /**
     * Get third party token
     *
     * POST: cloudide/api/v3/trae/GetThirdPartyToken
     *
     * @param body The request body
     * @return Response wrapper with the raw response body
     */
    @POST("cloudide/api/v3/trae/GetThirdPartyToken")
    suspend fun getThirdPartyToken(@Body body: GetThirdPartyTokenRequest): SsResponse<String>

    /**
     * Set third party token
     *
     * POST: cloudide/api/v3/trae/SetThirdPartyToken
     *
     * @param body The request body
     * @return Response wrapper with the raw response body
     */
    @POST("cloudide/api/v3/trae/SetThirdPartyToken")
    suspend fun setThirdPartyToken(@Body body: SetThirdPartyTokenRequest): SsResponse<String>

    /**
     * Disconnect third party token
     *
     * POST: cloudide/api/v3/trae/DisconnectThirdPartyToken
     *
     * @param body The request body
     * @return Response wrapper with the raw response body
     */
    @POST("cloudide/api/v3/trae/DisconnectThirdPartyToken")
    suspend fun disconnectThirdPartyToken(@Body body: DisconnectThirdPartyTokenRequest): SsResponse<String>
}
