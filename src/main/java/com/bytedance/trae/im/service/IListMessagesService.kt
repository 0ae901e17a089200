/*
 * Fetches a page of a conversation's messages as ChatMessage objects. The companion's raw call
 * builds the request from a conversation id and a limit, and it reports failures in the same shape
 * as the other raw calls: transport errors become Error -1000, and cancellation is rethrown.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.im.model.ChatMessage
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.annotations.SerializedName
import java.util.concurrent.CancellationException

/** Lists a conversation's messages, newest first, from an anchor (none: the latest). */
interface IListMessagesService {
    /**
     * Retrofit-style POST; Retrofit's converter reads the reply as the typed envelope.
     */
    @POST("api/solo_hub/v1/conversations/messages/list")
    suspend fun listMessagesByAnchor(@Body request: ListMessagesByAnchorRequest): BizResponse<ListMessagesResponse>

    /**
     * Sends only the conversation and a page size, with no anchor field, so every call takes the
     * no-anchor case.
     */
    data class ListMessagesByAnchorRequest(
        @SerializedName("conversation_id") val conversationId: String,
        @SerializedName("limit") val limit: Int,
    )

    /**
     * A null messages list means the reply carried none, which is different from an empty page.
     */
    data class ListMessagesResponse(
        @SerializedName("messages") val messages: List<ChatMessage>? = null,
    )

    /**
     * The caller must check the business code inside Success before using messages.
     */
    companion object {
        /** The call's outcome as it came: a transport failure is an Error, a business failure a Success to check. */
        suspend fun listMessagesByAnchorRawCall(conversationId: String, limit: Int): HttpDataResult<ListMessagesResponse> =
            try {
                // A new service is created through createService on every call, tagged
                // "list_messages".
                HttpDataResult.Success(
                    TraeHttpConnection.createService("list_messages", IListMessagesService::class.java)
                        .listMessagesByAnchor(ListMessagesByAnchorRequest(conversationId, limit)),
                )
            } catch (e: CancellationException) {
                // Rethrown so cancelling the coroutine cancels the caller instead of becoming an
                // Error.
                throw e
            } catch (e: Throwable) {
                // Any other throwable maps to code -1000 with its message, or an empty string when
                // it has none.
                HttpDataResult.Error(-1000, e.message.orEmpty(), e)
            }
    }
}
