/*
 * Declares the connector OAuth endpoints; each suspending POST sends its request object as the
 * body, and the start reply carries the authorize URL.
 */
package com.bytedance.trae.conversation.plugin.authorization

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST

internal interface IConnectorOAuthApi {
    @POST("trae/api/v3/connector/oauth/start")
    suspend fun startOAuth(@Body request: ConnectorOAuthStartRequest): ConnectorOAuthStartResponse

    @POST("trae/api/v3/connector/auth/poll")
    suspend fun pollAuth(@Body request: ConnectorOAuthPollRequest): ConnectorOAuthPollResponse

    @POST("trae/api/v3/ListConnectorConnections")
    suspend fun listConnectorConnections(@Body request: ListConnectorConnectionsRequest): ListConnectorConnectionsResponse
}
