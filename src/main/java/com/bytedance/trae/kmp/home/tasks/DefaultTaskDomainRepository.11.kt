package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
) : TaskDomainRepository {
    // Returns null when the request failed locally or a logged failure came without a response body.
    private suspend fun executeConversationMutation(
        mutation: ConversationMutation,
        scheduledTaskConversation: TaskConversation,
    ): ConversationMutationResponse? {
        // runCatching also catches cancellation, so getOrElse rethrows it; any other throwable,
        // including a requireNotNull failure, is logged and yields null.
        return runCatching {
            when (mutation) {
                is ConversationMutation.Rename -> {
                    val result = httpClient.putResult(
                        hostType = KmpHostType.Ai,
                        path = "/api/solo_hub/v1/conversations",
                        body = json.encodeToString(
                            ConversationRenameRequestDto(
                                id = mutation.id,
                                title = mutation.title,
                            ),
                        ),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationMutationDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        component = "KMP.TaskDomain",
                        operation = "rename_conversation",
                        path = "/api/solo_hub/v1/conversations",
                        acceptedCodes = setOf(200L),
                        attributes = mapOf("conversation_id" to mutation.id),
                    )
                    if (logged) {
                        // The return is non-local: it leaves executeConversationMutation, not only
                        // the lambda. It gives Failure with the server code, or null when there is
                        // no body.
                        return response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    }
                    // Reached only when no failure was logged, so a body is expected; if it is
                    // missing, the thrown exception becomes a null result below.
                    val data = requireNotNull(response).data
                    // When the server sends no conversation, the patch holds just the id; the
                    // title is always set to the requested one.
                    val patch = (data?.conversation?.let { it.patch() } ?: ConversationPatch(id = mutation.id))
                        .copy(title = PatchField.Present(mutation.title))
                    ConversationMutationResponse(
                        result = TaskConversationMutationResult.Success,
                        patch = patch,
                    )
                }

                is ConversationMutation.SetPinned -> {
                    val path = if (mutation.pinned) {
                        "/api/solo_hub/v1/conversations/pin"
                    } else {
                        "/api/solo_hub/v1/conversations/unpin"
                    }
                    val result = httpClient.postResult(
                        hostType = KmpHostType.Ai,
                        path = path,
                        body = json.encodeToString(ConversationIdRequestDto(id = mutation.id)),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationPinDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        component = "KMP.TaskDomain",
                        operation = if (mutation.pinned) "pin_conversation" else "unpin_conversation",
                        path = path,
                        acceptedCodes = setOf(200L),
                        attributes = mapOf("conversation_id" to mutation.id),
                    )
                    if (logged) {
                        return response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    }
                    val data = requireNotNull(response).data
                    // A missing isPinned falls back to the requested state. pinnedAt is forced to
                    // null when unpinned, so a stale timestamp is not kept.
                    val isPinned = data?.isPinned ?: mutation.pinned
                    val patch = (data?.conversation?.let { it.patch() } ?: ConversationPatch(id = mutation.id))
                        .copy(
                            isPinned = PatchField.Present(isPinned),
                            pinnedAt = PatchField.Present(if (isPinned) data?.pinnedAt else null),
                        )
                    ConversationMutationResponse(
                        result = TaskConversationMutationResult.Success,
                        patch = patch,
                    )
                }

                is ConversationMutation.Delete -> {
                    // Cloud automation executions are removed through the remote scheduled-task
                    // endpoint, not the conversation endpoint.
                    if (scheduledTaskConversation.isCloudAutomationExecution()) {
                        deleteCloudAutomationExecution(scheduledTaskConversation)
                    } else {
                    val result = httpClient.deleteResultWithBody(
                        hostType = KmpHostType.Ai,
                        path = "/api/solo_hub/v1/conversations",
                        body = json.encodeToString(ConversationIdRequestDto(id = mutation.id)),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationDeleteDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        component = "KMP.TaskDomain",
                        operation = "delete_conversation",
                        path = "/api/solo_hub/v1/conversations",
                        acceptedCodes = setOf(200L),
                        attributes = mapOf("conversation_id" to mutation.id),
                    )
                    // This branch has no return; the if/else value becomes the lambda's result. A
                    // logged failure without a body yields null.
                    if (logged) {
                        response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    } else {
                        ConversationMutationResponse(result = TaskConversationMutationResult.Success)
                    }
                    }
                }
            }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            logLocalFailure("mutate_conversation", throwable)
            null
        }
    }

    private suspend fun deleteCloudAutomationExecution(
        conversation: TaskConversation,
    ): ConversationMutationResponse {
        // A missing or blank task id fails with no code and sends no request.
        val taskId = conversation.scheduledTaskId?.takeIf { it.isNotBlank() }
            ?: return ConversationMutationResponse(
                result = TaskConversationMutationResult.Failure(),
            )
        // With no execution matched to the chat session, the result is Failure and nothing is
        // deleted.
        val executionId = findCloudExecutionId(
            taskId = taskId,
            chatSessionId = conversation.chatSessionId,
        ) ?: return ConversationMutationResponse(
            result = TaskConversationMutationResult.Failure(),
        )
        val path = "/api/remote/v1/scheduled_tasks/$taskId/executions/$executionId"
        val result = httpClient.deleteResult(
            hostType = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer()),
        )
        val logged = result.logBusinessFailure(
            component = "KMP.TaskDomain",
            operation = "delete_execution",
            path = path,
            acceptedCodes = setOf(0L),
            attributes = mapOf(
                "task_id" to taskId,
                "execution_id" to executionId,
                "conversation_id" to conversation.id,
            ),
        )
        if (logged) {
            return ConversationMutationResponse(
                result = TaskConversationMutationResult.Failure(
                    code = result.data?.code?.takeIf { it != -999L },
                ),
            )
        }
        return ConversationMutationResponse(result = TaskConversationMutationResult.Success)
    }

    private companion object {
        val AI_OPTIONS = KmpHttpRequestOptions(hostType = KmpHostType.Ai)
        val REMOTE_OPTIONS = KmpHttpRequestOptions(hostType = KmpHostType.Remote)
        /**
         * ignoreUnknownKeys lets responses carry extra fields. explicitNulls = false leaves null
         * DTO properties out of request bodies.
         */
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }
    }

}
