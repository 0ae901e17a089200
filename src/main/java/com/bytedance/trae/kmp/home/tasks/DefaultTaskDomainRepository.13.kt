package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.log.logIdOrUnavailable
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.serialization.DeserializationStrategy

class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient
) : TaskDomainRepository {
    private enum class Source {
        Conversation,
        Cloud,
        Local
    }

    /**
     * The three outcomes differ: null means the request failed, Missing means no returned item
     * maps to a definition, and Found holds the first item that does. The local hub accepts
     * business code 200, while the remote executions call accepts 0.
     */
    private suspend fun fetchLocalDefinition(
        cliId: String,
        taskId: String
    ): LocalDefinitionResponse? = request(
        host = KmpHostType.Ai,
        path = "/api/solo_hub/v1/scheduled_tasks",
        queries = mapOf(
            "cli_id" to cliId,
            "scheduled_task_id" to taskId,
            "page_size" to "1",
            "page_index" to "0"
        ),
        options = AI_OPTIONS,
        deserializer = KmpBusinessResponse.serializer(LocalListDto.serializer()),
        successCode = 200L
    ) { response ->
        response.data?.scheduledTasks.orEmpty().firstNotNullOfOrNull { it.domain(TaskDefinitionSource.Local) }
            ?.let(LocalDefinitionResponse::Found)
            ?: LocalDefinitionResponse.Missing
    }?.value

    /**
     * This only fixes the mapped result to a List and otherwise behaves like request.
     */
    private suspend fun <T, R> requestList(
        host: KmpHostType,
        path: String,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<KmpBusinessResponse<T>>,
        successCode: Long,
        mapper: (KmpBusinessResponse<T>) -> List<R>
    ): SuccessfulRequest<List<R>>? = request(host, path, queries, options, deserializer, successCode, mapper)

    // Returns null when the request fails or the business code is not accepted; both cases are logged.
    private suspend fun <T, R> request(
        host: KmpHostType,
        path: String,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<KmpBusinessResponse<T>>,
        successCode: Long,
        mapper: (KmpBusinessResponse<T>) -> R
    ): SuccessfulRequest<R>? = try {
        val result = httpClient.getResult(host, path, scheduledTaskHeaders(), queries, options, deserializer)
        val response = result.data
        // Only the given successCode counts as success. A failure is already logged here, so it
        // just returns null. If data is still null, requireNotNull throws, and the catch below
        // logs that.
        if (result.logBusinessFailure("KMP.TaskDomain", "request", path, setOf(successCode))) null
        else SuccessfulRequest(
            value = mapper(requireNotNull(response)),
            httpCode = result.statusCode,
            businessCode = response.code,
            logId = result.headers.logIdOrUnavailable(),
            hideEmpty = queries["hide_empty"].toBoolean()
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown before the Throwable catch below, so a cancelled coroutine
        // stops instead of being logged as a failure and returning null.
        throw error
    } catch (error: Throwable) {
        logLocalFailure("request", error, mapOf("endpoint" to path))
        null
    }

    private fun logDefinitionRefreshSuccess(
        event: Event.SourceLoaded,
        request: SuccessfulRequest<*>,
        returned: Collection<TaskDefinition>,
        merged: Collection<TaskDefinition>
    ) = KmpALog.info(
        "KMP.TaskDomain",
        "definition_refresh_success",
        mapOf(
            "generation" to event.generation,
            "request_type" to event.requestType,
            "source" to event.source.name.lowercase(Locale.ROOT),
            "endpoint" to if (event.source == Source.Cloud) "/api/remote/v1/scheduled_tasks" else "/api/solo_hub/v1/scheduled_tasks",
            "hide_empty" to request.hideEmpty,
            "http_code" to request.httpCode,
            "biz_code" to request.businessCode,
            "logid" to request.logId,
            "returned_task_count" to returned.size,
            "returned_task_ids" to returned.taskIdsForLog(),
            "merged_task_count" to merged.size,
            "merged_task_ids" to merged.taskIdsForLog()
        )
    )

    /**
     * Ids are sorted so logs are stable whatever the response order: ids "b","a" give "a,b".
     */
    private fun Collection<TaskDefinition>.taskIdsForLog(): String =
        map { it.taskId }.sorted().joinToString(",")

    private suspend fun findCloudExecution(definition: TaskDefinition): TaskConversation? {
        val path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/executions"
        val response = httpClient.getResult(
            host = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            queries = mapOf("page_size" to "1"),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ExecutionListDto.serializer())
        )
        // The executions endpoint treats business code 0 as success.
        if (response.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "load_execution",
                endpoint = path,
                successCodes = setOf(0L),
                extraFields = mapOf("task_id" to definition.taskId)
            )
        ) return null
        val payload = response.data
        val items = payload?.data?.items.orEmpty()
        // Only the most recent execution is considered.
        val execution = items.firstOrNull()
        // The null check must come first so the later property reads are safe. The reason branches
        // below follow the same order.
        if (execution == null || execution.chatSessionDeleted || execution.chatSessionId.isBlank()) {
            val fields = mapOf(
                "entry" to "task_list",
                "stage" to "response_validation",
                "reason" to when {
                    execution == null -> "empty_result"
                    execution.chatSessionDeleted -> "session_deleted"
                    else -> "blank_session_id"
                },
                "endpoint" to path,
                "http_code" to response.statusCode,
                "biz_code" to payload?.code,
                "task_id" to definition.taskId,
                "task_source" to definition.source.name.lowercase(Locale.ROOT),
                "item_count" to items.size,
                "execution_id" to (execution?.executionId ?: ""),
                "session_id" to (execution?.chatSessionId ?: ""),
                "session_deleted" to execution?.chatSessionDeleted,
                "logid" to response.headers.logIdOrUnavailable()
            )
            KmpALog.error("KMP.TaskDomain", "load_execution", fields)
            return null
        }
        // The same chat session id opens the conversation and is carried in the automation hint.
        return prepareConversationForOpen(
            identifier = ConversationIdentifier.ChatSessionId(execution.chatSessionId),
            automationHint = AutomationExecutionHint(
                definition.taskId,
                definition.source,
                chatSessionId = execution.chatSessionId
            )
        )
    }
}
