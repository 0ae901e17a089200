/*
 * Fetches follow-up query suggestions for a conversation and publishes them through two state
 * flows: a plain text list and a fuller state object. onTaskDone and loadSuggest each cancel the
 * previous request job, record the message id they request for, and launch a coroutine. That
 * coroutine calls the SSE client, checks the result is still current, saves it to the repository
 * and then sets both flows. loadSuggest first tries the repository cache. onMessageDeleted,
 * onSuggestClicked and clear reset the flows, and only onTaskDone, loadSuggest and
 * onMessageDeleted check the feature switch first.
 */
package com.bytedance.trae.conversation.querysuggest

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.im.database.DatabaseOpenHelper
import com.bytedance.trae.settings.api.feature.Feature
import com.bytedance.trae.settings.api.feature.FeatureCapability
import com.bytedance.trae.utils.logger.TraeLogUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuerySuggestManager(
    private val scope: CoroutineScope,
    dbHelper: DatabaseOpenHelper
) {
    private val sseClient = QuerySuggestSseClient()
    private val repository = QuerySuggestRepository(dbHelper)

    /**
     * Only one request is tracked; each new request cancels this job before replacing it.
     */
    private var currentRequestJob: Job? = null
    /**
     * Message id of the latest request, compared in onMessageDeleted to decide whether the shown
     * suggestions belong to the deleted message.
     */
    private var requestedForMessageId: String? = null

    private val _suggestions = MutableStateFlow<List<String>>(emptyList())
    val suggestions: StateFlow<List<String>> = _suggestions.asStateFlow()

    private val _suggestState = MutableStateFlow(QuerySuggestState())
    val suggestState: StateFlow<QuerySuggestState> = _suggestState.asStateFlow()

    fun onTaskDone(
        cliConversationId: String,
        lastMessageId: String,
        recommendScene: String,
        model: String,
        isStreaming: () -> Boolean,
        getCurrentLastMessageId: () -> String
    ) {
        if (!isQuerySuggestionEnabled()) return

        currentRequestJob?.cancel()
        requestedForMessageId = lastMessageId

        // Cleared before launching so old suggestions vanish at once instead of lingering until
        // the new result arrives.
        _suggestions.value = emptyList()
        _suggestState.value = QuerySuggestState()

        currentRequestJob = scope.launch {
            try {
                val result = sseClient.requestSuggestions(cliConversationId, lastMessageId, recommendScene)

                // 在提交前检查状态：如果正在流式传输或已更新版本，则丢弃结果
                if (isStreaming()) return@launch
                // Drops a stale result, e.g. a request made for m1 that returns after m2 has
                // become the last message.
                if (getCurrentLastMessageId() != lastMessageId) return@launch
                // Empty results are neither cached nor published, so both flows stay empty.
                if (result.items.isEmpty()) return@launch

                // Saved before publishing so a later loadSuggest for the same last message can
                // reuse it.
                repository.save(cliConversationId, lastMessageId, result)
                _suggestions.value = result.items.map { it.text }
                _suggestState.value = QuerySuggestState(result.items, result.logId, false, recommendScene, cliConversationId, model)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer request ends the coroutine as cancelled
                // instead of being logged by the catch below.
                throw CancellationException()
            } catch (e: Exception) {
                TraeLogUtil.e(TAG, "onTaskDone requestSuggestions failed", e)
            }
        }
    }

    fun loadSuggest(
        cliConversationId: String,
        lastCompletedMessageId: String?,
        recommendScene: String,
        model: String,
        getCurrentLastMessageId: () -> String
    ) {
        if (!isQuerySuggestionEnabled()) return
        // Without a completed message there is nothing to request suggestions for.
        if (lastCompletedMessageId == null) return
        currentRequestJob?.cancel()
        requestedForMessageId = lastCompletedMessageId

        currentRequestJob = scope.launch {
            val cached = repository.getCached(cliConversationId)
            // The cache only matches the current last message, e.g. a cache for m2 while m3 is
            // last falls through to a fresh request. A hit passes true as the third argument,
            // where fresh results pass false.
            if (cached != null && cached.messageId == getCurrentLastMessageId()) {
                _suggestions.value = cached.result.items.map { it.text }
                _suggestState.value = QuerySuggestState(cached.result.items, cached.result.logId, true, recommendScene, cliConversationId, model)
                return@launch
            }

            // Reset only after a cache miss, so a cache hit replaces the state without a blank
            // step in between.
            _suggestions.value = emptyList()
            _suggestState.value = QuerySuggestState()

            try {
                val result = sseClient.requestSuggestions(cliConversationId, lastCompletedMessageId, recommendScene)

                if (getCurrentLastMessageId() != lastCompletedMessageId) return@launch
                if (result.items.isEmpty()) return@launch

                repository.save(cliConversationId, lastCompletedMessageId, result)

                _suggestions.value = result.items.map { it.text }
                _suggestState.value = QuerySuggestState(result.items, result.logId, false, recommendScene, cliConversationId, model)
            } catch (e: CancellationException) {
                throw CancellationException()
            } catch (e: Exception) {
                TraeLogUtil.e(TAG, "loadSuggest requestSuggestions failed", e)
            }
        }
    }

    fun onMessageDeleted(conversationId: String, deletedMessageId: String) {
        if (!isQuerySuggestionEnabled()) return
        // Visible state is cleared only when the deleted message is the one last requested; the
        // cached row is deleted either way.
        if (requestedForMessageId == deletedMessageId) {
            currentRequestJob?.cancel()
            _suggestions.value = emptyList()
            _suggestState.value = QuerySuggestState()
        }
        scope.launch {
            repository.deleteByMessageId(conversationId, deletedMessageId)
        }
    }

    /**
     * Clears the shown suggestions only; the request job and the cache are left untouched.
     */
    fun onSuggestClicked() {
        _suggestions.value = emptyList()
        _suggestState.value = QuerySuggestState()
    }

    fun clear() {
        currentRequestJob?.cancel()
        _suggestions.value = emptyList()
        _suggestState.value = QuerySuggestState()
        // Forgetting the id means a later onMessageDeleted cannot match the old request.
        requestedForMessageId = null
    }

    companion object {
        private const val TAG = "QuerySuggestManager"

        /**
         * Requires both the feature flag and a non-oversea host, and is evaluated afresh on every
         * call.
         */
        fun isQuerySuggestionEnabled(): Boolean {
            return FeatureCapability.isEnabled(Feature.QUERY_SUGGESTIONS) &&
                !AppHost.isOversea()
        }
    }
}
