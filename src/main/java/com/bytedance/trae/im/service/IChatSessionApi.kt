/*
 * Fetches one remote chat session by id, to learn the code source it ran on. The raw call builds
 * the service and headers through the connection's safeCall.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Path
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.annotations.SerializedName

/** A remote chat session (a cloud task's run) as the server keeps it: the code source it ran on. */
data class ChatSessionResponse(@SerializedName("source") val source: ConversationSource? = null)

/** Reads a remote chat session by its id. */
interface IChatSessionApi {
    /**
     * The {id} segment of the path is filled from chatSessionId.
     */
    @GET("api/remote/v1/chat_sessions/{id}")
    suspend fun getChatSession(@Path("id") chatSessionId: String): BizResponse<ChatSessionResponse>

    companion object {
        // Hands the service type, a "chat_session" tag and the default headers to safeCall, and
        // runs getChatSession inside it. What a failure becomes is decided by safeCall.
        suspend fun getChatSessionRawCall(chatSessionId: String): HttpDataResult<ChatSessionResponse> =
            TraeHttpConnection.safeCall<IChatSessionApi, ChatSessionResponse>(
                tag = "chat_session",
                daoType = IChatSessionApi::class.java,
                commonHeaders = DebugSettings.buildDefaultHeaders(),
                call = { it.getChatSession(chatSessionId) },
            )
    }
}
