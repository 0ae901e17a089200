package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.repository.withRepositoryContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
    private val repositoryDispatcher: CoroutineDispatcher,
    private val scope: CoroutineScope,
) : TaskDomainRepository {
    override suspend fun resolveAutomationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext? {
        // The cached context is tried first; otherwise the conversation is resolved and mapped.
        automationExecutionContextByConversationId(id)?.let { return it }

        val conversation = resolveConversationById(id) ?: return null
        return automationExecutionContext(conversation)
    }

    /**
     * Null means no definition is known, which differs from false.
     */
    override fun automationIsPinned(identity: String): Boolean? = definitionByIdentity(identity)?.isPinned

    override fun supportsAutomationPin(identity: String): Boolean {
        val definition = definitionByIdentity(identity)
            ?: syntheticDefinition(identity)
            ?: return false
        return TaskAutomationCapability.isSupported(
            definition = definition,
            clis = state.value.clis,
            cliCatalogStatus = state.value.cliCatalogStatus,
        )
    }

    private fun automationExecutionContext(conversation: TaskConversation): TaskAutomationExecutionContext? {
        // Only hidden conversations of scheduled tasks map to an automation.
        if (conversation.hiddenStatus != "scheduled_task") return null
        conversation.scheduledTaskId?.takeIf(String::isNotBlank)?.let { taskId ->
            val cliId = conversation.cliId
            // Conversations without a CLI belong to remote tasks; the rest to local tasks of that CLI.
            val identity = if (cliId.isNullOrBlank()) "remote-task:$taskId" else "local-task:$cliId:$taskId"
            // An unknown definition falls back to one built from the conversation; if neither
            // exists, there is no context.
            val definition = definitionByIdentity(identity)
                ?: syntheticDefinition(identity, conversation.title, conversation.mode)
                ?: return null
            return TaskAutomationExecutionContext(
                automationIdentity = identity,
                source = definition.source,
                taskId = definition.taskId,
                cliId = definition.cliId,
                conversation = conversation,
                definition = definition,
            )
        }
        return null
    }

    override suspend fun searchConversations(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage? = withRepositoryContext(repositoryDispatcher) {
        searchConversationsInRepositoryContext(keyword, pageSize, pageIndex)
    }

    private suspend fun searchConversationsInRepositoryContext(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage? {
        val trimmedKeyword = keyword.trim()
        // Blank keywords and invalid paging return null without sending a request.
        if (trimmedKeyword.isEmpty() || pageSize <= 0 || pageIndex < 0) return null
        return runCatching {
            val result = httpClient.getResult(
                host = KmpHostType.Ai,
                path = "/api/solo_hub/v1/conversations/search",
                query = mapOf(
                    "keyword" to trimmedKeyword,
                    "page_size" to pageSize.toString(),
                    "page_index" to pageIndex.toString(),
                ),
                options = AI_OPTIONS,
                responseSerializer = KmpBusinessResponse.serializer(TaskSearchResponseDto.serializer()),
            )
            // Any code other than 200 is logged by this call and makes the search yield null.
            if (result.logBusinessFailure(
                    tag = "KMP.TaskDomain",
                    operation = "search_conversations",
                    path = "/api/solo_hub/v1/conversations/search",
                    acceptedCodes = setOf(200L),
                    context = mapOf("page_index" to pageIndex, "page_size" to pageSize),
                )
            ) return null
            // A missing body throws here; runCatching turns that into a logged local failure and a
            // null result.
            val businessResponse = requireNotNull(result.data)
            // A response without data counts as an empty page rather than a failure.
            val payload = businessResponse.data ?: TaskSearchResponseDto()
            // Items the server returns that are not visible here are dropped, so a page can hold
            // fewer than pageSize entries while hasMore stays true.
            val items = payload.items.mapNotNull(TaskSearchItemDto::domain).filter(::isSearchItemVisible)
            val total = payload.total
            TaskSearchPage(
                items = items,
                keywords = payload.highlightKeywords,
                hasMore = if (total != null) {
                    // Paging counts the raw server items, before filtering, with zero-based pages;
                    // toLong keeps the product from overflowing Int. Example: page 2 of size 20
                    // with 15 items and total 60 gives 40 + 15 = 55 < 60, so more remain.
                    pageIndex.toLong() * pageSize + payload.items.size < total
                } else {
                    // Without a total, only a full page suggests another page may exist.
                    payload.items.size >= pageSize
                },
            )
        }.getOrElse { throwable ->
            // Cancellation must propagate instead of being logged as a failure.
            if (throwable is CancellationException) throw throwable
            logLocalFailure("search_conversations", throwable)
            null
        }
    }

    override fun searchCachedConversations(
        keyword: String,
        userQueriesByConversation: Map<String, List<String>>,
    ): TaskSearchPage {
        val trimmedKeyword = keyword.trim()
        if (trimmedKeyword.isEmpty()) return TaskSearchPage(emptyList(), emptyList(), hasMore = false)
        val lowercaseKeyword = trimmedKeyword.lowercase()
        val current = state.value
        // A title match wins over user queries, and only the first matching query is shown.
        // Results put pinned conversations first, then newer ones, with the conversation ID
        // breaking ties so the order stays stable.
        val items = current.canonicalConversations.values
            .filter { conversation ->
                TaskProjectRules.isConversationVisibleForCliCatalog(conversation, current)
            }
            .mapNotNull { conversation ->
                if (conversation.title.lowercase().contains(lowercaseKeyword)) {
                    TaskSearchItem(
                        conversationId = conversation.id,
                        title = conversation.title,
                        cliId = conversation.cliId,
                        updatedAt = conversation.updatedAt,
                    )
                } else {
                    userQueriesByConversation[conversation.id].orEmpty()
                        .firstOrNull { query -> query.lowercase().contains(lowercaseKeyword) }
                        ?.let { query ->
                            TaskSearchItem(
                                conversationId = conversation.id,
                                title = conversation.title,
                                cliId = conversation.cliId,
                                type = "user",
                                userQuery = query,
                                updatedAt = conversation.updatedAt,
                            )
                        }
                }
            }
            .sortedWith(
                compareByDescending<TaskSearchItem> { conversationById(it.conversationId)?.isPinned == true }
                    .thenByDescending { conversationById(it.conversationId)?.updatedAt }
                    .thenByDescending { it.updatedAt }
                    .thenBy { it.conversationId },
            )
        // Every cached match is returned at once, so there is never a next page.
        return TaskSearchPage(items, listOf(trimmedKeyword), hasMore = false)
    }

    override fun praiseHistory(): TaskPraiseHistory {
        val state = state.value
        return when {
            // Until conversations have resolved successfully, history cannot be judged; hidden
            // executions also count as history.
            state.conversationResolution != TaskSourceResolution.Success -> TaskPraiseHistory.Unknown
            state.conversations.isEmpty() && state.hiddenExecutions.isEmpty() -> TaskPraiseHistory.NoHistory
            else -> TaskPraiseHistory.HasHistory
        }
    }

    override suspend fun openLatestExecution(identity: String): TaskConversation? = withRepositoryContext(repositoryDispatcher) {
        openLatestExecutionInRepositoryContext(identity)
    }

}
