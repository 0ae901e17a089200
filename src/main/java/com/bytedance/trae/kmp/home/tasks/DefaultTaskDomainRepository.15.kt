package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpHttpResult
import java.util.concurrent.CancellationException
import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
    private val languageProvider: () -> String,
    private val timezoneProvider: () -> String,
    private val nowMillis: () -> Long
) : TaskDomainRepository {

    private companion object {
        /**
         * With explicitNulls off, null properties are left out of encoded request bodies.
         */
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            explicitNulls = false
        }

        val REMOTE_OPTIONS = KmpHttpRequestOptions(
            requireBusinessSuccess = true,
            normalizeBusinessErrorCodes = true,
            decodeErrorBodies = false
        )

        /**
         * Same success and error handling as REMOTE_OPTIONS; only the host differs.
         */
        val AI_OPTIONS = REMOTE_OPTIONS.copy(hostType = KmpHostType.Ai)
    }

    private suspend fun mutateCloudDefinition(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition? {
        val action = if (pinned) "pin" else "unpin"
        val result = httpClient.postResult(
            hostType = KmpHostType.Remote,
            path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/$action",
            body = "",
            headers = scheduledTaskHeaders(),
            requestOptions = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(JsonElement.serializer())
        )
        // When this reports true, the definition is left unchanged and null is returned. Cloud pin
        // calls accept only business code 0.
        if (result.logBusinessFailure("KMP.TaskDomain", action, "/api/remote/v1/scheduled_tasks/${definition.taskId}/$action", setOf(0L), fields = mapOf("task_id" to definition.taskId))) return null
        return afterSuccessfulPinMutation(definition, pinned)
    }

    private suspend fun mutateLocalDefinition(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition? {
        // A null or blank cliId returns null without calling the server.
        val cliId = definition.cliId.orEmpty().takeIf(String::isNotBlank) ?: return null
        val action = if (pinned) "pin" else "unpin"
        val result = httpClient.postResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/scheduled_tasks/$action",
            body = json.encodeToString(LocalPinRequestDto(cliId, definition.taskId)),
            headers = scheduledTaskHeaders(),
            requestOptions = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(JsonElement.serializer())
        )
        // Local pin calls accept only business code 200.
        if (result.logBusinessFailure("KMP.TaskDomain", action, "/api/solo_hub/v1/scheduled_tasks/$action", setOf(200L), fields = mapOf("task_id" to definition.taskId))) return null
        return afterSuccessfulPinMutation(definition, pinned)
    }

    private fun afterSuccessfulPinMutation(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition {
        // The clock is read once, so both timestamp formats come from the same instant.
        val nowEpochMillis = nowMillis()
        val formattedNow = Instant.fromEpochMilliseconds(nowEpochMillis).toString()
        return definition.copy(
            pinned = pinned,
            // Cloud tasks store the pin time as epoch millis, local tasks as an ISO-8601 instant.
            pinnedAt = pinned.takeIf { it }?.let {
                when (definition.source) {
                    TaskDefinitionSource.Cloud -> nowEpochMillis.toString()
                    TaskDefinitionSource.Local -> formattedNow
                }
            },
            updatedAt = if (pinned) definition.updatedAt else formattedNow
        )
    }

    private suspend fun deleteAutomationSessions(
        definition: TaskDefinition
    ): TaskAutomationSessionsDeleteResult {
        return try {
            val result: KmpHttpResult<KmpBusinessResponse<DeleteScheduledTaskSessionsDataDto>> =
                when (definition.source) {
                    TaskDefinitionSource.Cloud -> httpClient.deleteResult(
                        hostType = KmpHostType.Remote,
                        path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/sessions",
                        headers = scheduledTaskHeaders(),
                        requestOptions = REMOTE_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer())
                    )

                    TaskDefinitionSource.Local -> {
                        // A null or blank cliId fails without sending a request, since the local
                        // endpoint identifies the task by cliId plus taskId.
                        val cliId = definition.cliId.orEmpty().takeIf(String::isNotBlank)
                            ?: return TaskAutomationSessionsDeleteResult.Failure()
                        httpClient.deleteResultWithBody(
                            hostType = KmpHostType.Ai,
                            path = "/api/solo_hub/v1/scheduled_tasks/sessions",
                            body = json.encodeToString(
                                LocalDeleteScheduledTaskSessionsRequestDto(
                                    cliId = cliId,
                                    taskId = definition.taskId
                                )
                            ),
                            headers = scheduledTaskHeaders(),
                            requestOptions = AI_OPTIONS,
                            deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer())
                        )
                    }
                }
            val body = result.data
            // Cloud endpoints report success with business code 0, local ones with 200. The same
            // value is passed to the failure log.
            val acceptedCode = if (definition.source == TaskDefinitionSource.Cloud) 0L else 200L
            // Success needs HTTP 200, no transport error, a decoded body and the source's business
            // code. Anything else is logged and reported as Failure.
            if (result.statusCode != 200 || result.error != null || body == null || !body.isSuccess(setOf(acceptedCode))) {
                val path = when (definition.source) {
                    TaskDefinitionSource.Cloud -> "/api/remote/v1/scheduled_tasks/${definition.taskId}/sessions"
                    TaskDefinitionSource.Local -> "/api/solo_hub/v1/scheduled_tasks/sessions"
                }
                result.logBusinessFailure("KMP.TaskDomain", "delete_sessions", path, setOf(acceptedCode), fields = mapOf("task_id" to definition.taskId))
                // A code of -999 is reported as no code.
                return TaskAutomationSessionsDeleteResult.Failure(
                    body?.code?.takeIf { it != -999L }
                )
            }
            // A missing data object or id list yields an empty list rather than a Failure.
            TaskAutomationSessionsDeleteResult.Success(body.data?.deletedSessionIds.orEmpty())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "delete_sessions",
                error = error,
                fields = mapOf("task_id" to definition.taskId)
            )
            TaskAutomationSessionsDeleteResult.Failure()
        }
    }

    /**
     * Headers are rebuilt on every call, so language or timezone changes apply to the next
     * request.
     */
    private fun scheduledTaskHeaders(): Map<String, String> {
        return mapOf(
            "X-Trae-Client-Type" to "mobile",
            "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
            "X-Trae-User-Timezone" to timezoneProvider()
        )
    }

    private fun logLocalFailure(
        operation: String,
        error: Throwable,
        fields: Map<String, Any?> = emptyMap()
    ) {
        // Caller fields are added after the defaults, so a caller key with the same name replaces
        // the default.
        KmpALog.error(
            tag = "KMP.TaskDomain",
            message = operation,
            fields = linkedMapOf<String, Any?>(
                "stage" to "local",
                "logid" to "unavailable",
                "error_type" to (error::class.simpleName ?: "Throwable"),
                "error_message" to error.message.orEmpty()
            ).apply { putAll(fields) }
        )
    }
}
