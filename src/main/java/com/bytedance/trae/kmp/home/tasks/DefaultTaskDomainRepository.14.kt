package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.log.logIdOrUnavailable
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions

// Finds the conversation for a task, a session or an id, and checks each response.
class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient
) : TaskDomainRepository {
    companion object {
        private const val TAG = "KMP.TaskDomain"
        /**
         * One shared options instance is used for every request in this class.
         */
        private val AI_OPTIONS = KmpHttpRequestOptions()
    }

    private suspend fun findLocalExecution(task: TaskDefinition): TaskConversation? {
        // A null or blank cliId ends the lookup with null before any request is made.
        val cliId = task.cliId?.takeIf { it.isNotBlank() } ?: return null
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            url = "/api/solo_hub/v1/conversations",
            query = mapOf(
                "hidden_status" to "scheduled_task",
                "scheduled_task_id" to task.taskId,
                "cli_ids" to cliId,
                "cli_types" to "local",
                "page_size" to "1",
                "page_index" to "0",
                "order_by" to "updated_at",
                "sort" to "desc",
                "has_no_parent_conversation" to "1",
                "has_tasks" to "1"
            ),
            options = AI_OPTIONS,
            responseBodySerializer = KmpBusinessResponse.serializer(ConversationListDto.serializer())
        )
        // A true result means the business call failed, and the lookup ends with null.
        if (logBusinessFailure(
                result = response, tag = TAG, stage = "load_local_execution",
                endpoint = "/api/solo_hub/v1/conversations",
                taskContext = mapOf("task_id" to task.taskId)
            )) return null
        // Only the first item is checked, and the checks run in order, so the logged reason is the
        // first one that fails.
        val execution = response.data?.data?.conversations?.firstOrNull()
        val resolved = execution?.domain()
        val failureReason = when {
            execution == null -> "empty_result"
            resolved == null -> "invalid_conversation"
            resolved.scheduledTaskId != task.taskId -> "task_id_mismatch"
            // cliId is task.cliId with blank values already turned away, so this compares against
            // the same value that was sent in the query.
            resolved.cliId != task.cliId -> "cli_id_mismatch"
            // A blank or missing hidden status on the returned conversation is accepted; only a
            // different non-blank value fails.
            !resolved.hiddenStatus.isNullOrBlank() &&
                resolved.hiddenStatus != "scheduled_task" -> "hidden_status_mismatch"
            else -> null
        }
        if (failureReason != null) {
            KmpALog.error(
                TAG,
                "load_local_execution",
                mapOf(
                    "entry" to "task_list",
                    "stage" to "response_validation",
                    "reason" to failureReason,
                    "endpoint" to "/api/solo_hub/v1/conversations",
                    "http_code" to response.statusCode,
                    "biz_code" to response.data?.code,
                    "task_id" to task.taskId,
                    "task_source" to task.source.name.lowercase(),
                    "cli_id" to cliId,
                    "item_count" to response.data?.data?.conversations.orEmpty().size,
                    "returned_conversation_id" to execution?.id.orEmpty(),
                    "returned_session_id" to execution?.chatSessionId.orEmpty(),
                    "returned_task_id" to execution?.scheduledTaskId.orEmpty(),
                    "returned_cli_id" to execution?.cliId.orEmpty(),
                    "returned_hidden_status" to execution?.hiddenStatus.orEmpty(),
                    "logid" to logIdOrUnavailable(response.headers)
                )
            )
            return null
        }
        // Cannot throw here, because a null failureReason means resolved was non-null.
        val conversation = requireNotNull(resolved)

        // The lookup by task yields a conversation id, which is then opened with a hint that
        // carries the task and the returned session id.
        return prepareConversationForOpen(
            identifier = ConversationIdentifier.ConversationId(conversation.id),
            automationHint = AutomationExecutionHint(
                taskId = task.taskId,
                source = task.source,
                cliId = task.cliId,
                sessionId = conversation.chatSessionId
            )
        )
    }

    private suspend fun fetchConversationBySession(
        sessionId: String,
        automationOnly: Boolean,
        automationHint: AutomationExecutionHint? = null
    ): TaskConversation? {
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            url = "/api/solo_hub/v1/conversations",
            query = buildMap {
                put("cli_conversation_id", sessionId)
                // The hidden status filter is sent only for automation lookups; otherwise any
                // conversation with this session id may match.
                if (automationOnly) {
                    put("hidden_status", "scheduled_task")
                }
                put("has_tasks", "0")
                put("has_no_parent_conversation", "0")
                // Only one item is requested, so a session id matching several conversations
                // resolves to whichever the server returns first.
                put("page_size", "1")
            },
            options = AI_OPTIONS,
            responseBodySerializer = KmpBusinessResponse.serializer(ConversationListDto.serializer())
        )
        if (logBusinessFailure(
                result = response, tag = TAG, stage = "resolve_conversation_by_session",
                endpoint = "/api/solo_hub/v1/conversations",
                taskContext = mapOf("session_id" to sessionId)
            )) return null
        val conversation = response.data?.data?.conversations?.firstOrNull()
        val resolved = conversation?.domain()
        val failureReason = when {
            conversation == null -> "empty_result"
            resolved == null -> "invalid_conversation"
            // The server is not trusted to honour the session filter, so the returned session id
            // is compared with the requested one before the open checks run.
            resolved.chatSessionId != sessionId -> "session_id_mismatch"
            else -> openValidationFailure(
                conversation = resolved,
                requestedIdentifier = ConversationIdentifier.ChatSessionId(sessionId),
                automationHint = automationHint
            )
        }
        // A validation failure is logged only when an automation hint is given; without one the
        // caller gets null with no log.
        if (failureReason != null && automationHint != null) {
            KmpALog.error(
                TAG,
                "resolve_conversation_by_session",
                mapOf(
                    "stage" to "response_validation",
                    "reason" to failureReason,
                    "endpoint" to "/api/solo_hub/v1/conversations",
                    "http_code" to response.statusCode,
                    "biz_code" to response.data?.code,
                    "session_id" to sessionId,
                    "automation_only" to automationOnly,
                    "hidden_status_filter" to if (automationOnly) "scheduled_task" else "none",
                    "has_tasks" to 0,
                    "has_no_parent_conversation" to 0,
                    "item_count" to response.data?.data?.conversations.orEmpty().size,
                    "returned_conversation_id" to conversation?.id.orEmpty(),
                    "returned_session_id" to conversation?.chatSessionId.orEmpty(),
                    "returned_hidden_status" to conversation?.hiddenStatus.orEmpty(),
                    "returned_task_id" to conversation?.scheduledTaskId.orEmpty(),
                    "returned_cli_id" to conversation?.cliId.orEmpty(),
                    "task_id" to automationHint.taskId.orEmpty(),
                    "task_source" to automationHint.source?.name?.lowercase().orEmpty(),
                    "expected_cli_id" to automationHint.cliId.orEmpty(),
                    "logid" to logIdOrUnavailable(response.headers)
                )
            )
            return null
        }
        if (failureReason != null) return null
        return requireNotNull(resolved)
    }

    private suspend fun fetchConversationById(conversationId: String): TaskConversation? {
        // A blank id returns null without a request.
        if (conversationId.isBlank()) return null
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            url = "/api/solo_hub/v1/conversations/full_detail",
            query = mapOf("conversation_id" to conversationId),
            options = AI_OPTIONS,
            responseBodySerializer = KmpBusinessResponse.serializer(ConversationFullDetailDto.serializer())
        )
        if (logBusinessFailure(
                result = response, tag = TAG, stage = "resolve_conversation_by_id",
                endpoint = "/api/solo_hub/v1/conversations/full_detail",
                taskContext = mapOf("conversation_id" to conversationId)
            )) return null
        val detail = response.data?.data ?: return null
        val conversation = detail.conversation?.domain() ?: return null
        // A null result from withFullDetail is treated like a missing conversation.
        val detailed = withFullDetail(conversation, detail.cliProductType, detail.cliAvailable) ?: return null
        // The detail must describe the requested conversation; any other id yields null.
        if (detailed.id != conversationId) return null
        return detailed
    }

}
