package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import java.util.concurrent.CancellationException

class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
) : TaskDomainRepository {
    private companion object {
        val CONVERSATION_QUERIES: Map<String, String>
        val AI_OPTIONS: KmpHttpRequestOptions
        val REMOTE_OPTIONS: KmpHttpRequestOptions
    }

    private suspend fun findCloudExecutionId(taskId: String, chatSessionId: String): String? {
        // A blank session id returns null without a request, so it is never matched against items
        // with blank session ids.
        if (chatSessionId.isBlank()) return null
        val path = "/api/remote/v1/scheduled_tasks/$taskId/executions"
        var pageToken: String? = null
        // Paging stops as soon as a page token comes back a second time.
        val visited = mutableSetOf<String?>()
        // The initial null token is recorded too, so the first request is always sent without a
        // page_token.
        while (visited.add(pageToken)) {
            val result = httpClient.getResult(
                fence = KmpHostType.Remote,
                path = path,
                headers = scheduledTaskHeaders(),
                queries = buildMap {
                    put("page_size", "20")
                    pageToken?.let { put("page_token", it) }
                },
                options = REMOTE_OPTIONS,
                serializer = KmpBusinessResponse.serializer(ExecutionListDto.serializer()),
            )
            if (result.logBusinessFailure(
                    tag = "KMP.TaskDomain",
                    operation = "resolve_execution_for_delete",
                    path = path,
                    acceptedCodes = setOf(0L),
                    fields = mapOf(
                        "task_id" to taskId,
                        "session_id" to chatSessionId,
                        "page_token" to pageToken.orEmpty(),
                    ),
                )
            ) {
                return null
            }
            // logBusinessFailure returned false here. A null payload still throws, and nothing in
            // this function catches it.
            val response = requireNotNull(result.data)
            response.data?.items.orEmpty()
                .firstOrNull { it.chatSessionId == chatSessionId }
                ?.executionId
                ?.takeIf(String::isNotBlank)
                ?.let { return it }
            // A missing or blank next token ends the loop through the elvis break.
            pageToken = response.data?.nextPageToken?.takeIf(String::isNotBlank) ?: break
        }
        return null
    }

    private suspend fun fetchConversations(): ConversationFetchResult = runCatching {
        val result = httpClient.getResult(
            fence = KmpHostType.Ai,
            path = "/api/solo_hub/v1/conversations",
            headers = scheduledTaskHeaders(),
            queries = CONVERSATION_QUERIES,
            options = AI_OPTIONS,
            serializer = KmpBusinessResponse.serializer(ConversationListDto.serializer()),
        )
        // This host signals success with business code 200, while the remote host uses 0.
        if (result.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "load_conversations",
                path = "/api/solo_hub/v1/conversations",
                acceptedCodes = setOf(200L),
            )
        ) {
            // Only a positive status other than 200 is passed on. A status of 0, or 200 with a
            // rejected business code, gives a null status.
            return ConversationFetchResult(null, result.statusCode.takeIf { it > 0 && it != 200 })
        }
        val response = requireNotNull(result.data)
        // Conversations whose domain mapping returns null are dropped.
        response.data?.conversations.orEmpty().mapNotNull(ConversationDto::domain)
    }.fold(
        onSuccess = { ConversationFetchResult(it) },
        onFailure = { error ->
            if (error is CancellationException) throw error
            logLocalFailure("load_conversations", error)
            ConversationFetchResult(null)
        },
    )

    private suspend fun fetchCloudDefinitions(pageToken: String? = null): SuccessfulRequest<CloudDefinitionPage> = request(
        fence = KmpHostType.Remote,
        path = "/api/remote/v1/scheduled_tasks",
        queries = buildMap {
            put("page_size", "100")
            put("hide_empty", "true")
            pageToken?.let { put("page_token", it) }
        },
        options = REMOTE_OPTIONS,
        serializer = KmpBusinessResponse.serializer(CloudListDto.serializer()),
        0L,
        transform = { response ->
            CloudDefinitionPage(
                items = response.data?.items.orEmpty().mapNotNull { it.domain(TaskDefinitionSource.Cloud) },
                nextPageToken = response.data?.nextPageToken?.takeIf(String::isNotBlank),
            )
        },
    )

    /**
     * Cancellation is rethrown so that runCatching does not swallow coroutine cancellation. Other
     * errors are logged and become Failed.
     */
    internal suspend fun fetchCloudDefinition(taskId: String): TaskDefinitionPreflightResult = runCatching {
        val path = "/api/remote/v1/scheduled_tasks/$taskId"
        val result = httpClient.getResult(
            fence = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            options = REMOTE_OPTIONS,
            serializer = KmpBusinessResponse.serializer(CloudDetailDto.serializer()),
        )
        val response = result.data
        when {
            // This 404 with that business code counts as Deleted. It is checked before
            // logBusinessFailure, so it is never logged as a failure.
            result.statusCode == 404 && response?.code == 992800L -> TaskDefinitionPreflightResult.Deleted
            // logBusinessFailure returns true on failure, so this branch runs only for accepted
            // code 0 with a body.
            !result.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "preflight_cloud_definition",
                path = path,
                acceptedCodes = setOf(0L),
                fields = mapOf("task_id" to taskId),
            ) && response != null -> response.data
                ?.scheduledTask
                ?.domain(TaskDefinitionSource.Cloud)
                ?.let(TaskDefinitionPreflightResult::Found)
                ?: TaskDefinitionPreflightResult.Failed
            else -> TaskDefinitionPreflightResult.Failed
        }
    }.getOrElse { error ->
        if (error is CancellationException) throw error
        logLocalFailure(
            "preflight_cloud_definition",
            error,
            mapOf("task_id" to taskId),
        )
        TaskDefinitionPreflightResult.Failed
    }

    /**
     * Only page index 0 with up to 100 items is requested.
     */
    internal suspend fun fetchLocalDefinitions(): SuccessfulRequest<List<TaskDefinition>> = requestList(
        fence = KmpHostType.Ai,
        path = "/api/solo_hub/v1/scheduled_tasks",
        queries = mapOf("page_size" to "100", "page_index" to "0", "hide_empty" to "true"),
        options = AI_OPTIONS,
        serializer = KmpBusinessResponse.serializer(LocalListDto.serializer()),
        200L,
        transform = { response -> response.data?.scheduledTasks.orEmpty().mapNotNull { it.domain(TaskDefinitionSource.Local) } },
    )

}
