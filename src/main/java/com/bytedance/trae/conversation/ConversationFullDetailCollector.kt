/*
 * Fetches a conversation's full detail when the collected flow emits, ignoring the emitted value.
 * A shared Boolean flag gates the fetch: it is cleared before the call and set again on failure,
 * so a later emission retries. A successful business response is passed to the activity's view
 * model.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.ConversationFullDetailResponse
import com.bytedance.trae.im.service.IGetConversationFullDetailService
import com.bytedance.trae.network.response.HttpDataResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ConversationFullDetailCollector<T>(
    private val pendingFetch: Ref.BooleanRef,
    private val id: String,
    private val activity: ConversationActivity
) : FlowCollector<Boolean> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Boolean) {
        if (!pendingFetch.element) {
            return
        }
        pendingFetch.element = false
        val rawCall = IGetConversationFullDetailService.getConversationFullDetailRawCall(id)
        val success = rawCall as? HttpDataResult.Success
        // A null isSuccess counts as a failure. Like a non-success result, it re-arms the flag
        // instead of loading data.
        if (success != null && (success.bizResp.isSuccess ?: false)) {
            activity.viewModel.onConversationFullDetailLoaded(
                success.bizResp.data as? ConversationFullDetailResponse
            )
        } else {
            // Retry on the next emission when the fetch failed.
            pendingFetch.element = true
        }
    }
}
