package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json

open class AutomationRepository(
    private val httpClient: KmpHttpClient,
    private val timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
) {
    private suspend fun fetchTask(taskId: String): AutomationTaskLoadResult {
        return try {
            val response = httpClient.getResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                responseSerializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            val envelope = response.data
            // A 404 with this business code means the task no longer exists.
            if (response.statusCode == 404 &&
                envelope?.code == 992800L
            ) {
                // Checked before the business-failure test, so a deleted task yields NotFound
                // instead of Failed.
                AutomationTaskLoadResult.NotFound
            } else if (response.logBusinessFailure(
                    appTag = AUTOMATION_APP_TAG,
                    operation = "load_task",
                    path = "/api/remote/v1/scheduled_tasks/$taskId",
                    successCodes = SUCCESS_CODES,
                    logContext = mapOf("task_id" to taskId),
                )
            ) {
                AutomationTaskLoadResult.Failed
            } else {
                // A missing body makes requireNotNull throw, which the catch-all below turns into
                // Failed.
                val data = requireNotNull(envelope).data
                val dto = data?.scheduledTask
                val task = dto?.let(AutomationTaskMapper::toDomain)
                // A success envelope without scheduled_task, or one the mapper rejects, is still a
                // failure.
                if (task == null) {
                    AutomationTaskLoadResult.Failed
                } else {
                    AutomationTaskLoadResult.Content(task)
                }
            }
        } catch (error: CancellationException) {
            // Cancellation must propagate to the calling coroutine, so it is rethrown before the
            // catch-all below can turn it into Failed.
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "load_task",
                error = error,
                fields = mapOf("task_id" to taskId),
            )
            AutomationTaskLoadResult.Failed
        }
    }

    private suspend fun createRemote(request: AutomationCreateRequest): AutomationTask? {
        return try {
            // An explicit prompt template wins; otherwise the trimmed plain prompt becomes a
            // single text part.
            val dto = AutomationCreateRequestDto(
                name = request.name.trim(),
                type = AUTOMATION_TYPE_CRON,
                trigger = AutomationTriggerConfigDto(
                    cron = request.cron,
                    timezone = timezoneProvider(),
                ),
                promptTemplate = request.promptTemplate
                    ?: AutomationPromptParts.singleText(request.prompt.trim()),
                mode = request.mode.name.lowercase(),
                // "auto" is sent as an empty model name.
                engineAgent = request.modelName?.trim().orEmpty().takeUnless {
                    // Trimmed, then compared ignoring case: " Auto " and a null model both become
                    // "".
                    it.equals("auto", ignoreCase = true)
                }.orEmpty(),
                customModel = request.customModel?.toDto(),
                repoUrl = request.repoUrl?.takeIf {
                    // Repository URL and ref are sent only for Code tasks; blank values are sent
                    // as null.
                    request.mode == AutomationTaskMode.Code && it.isNotBlank()
                },
                ref = request.ref?.takeIf {
                    request.mode == AutomationTaskMode.Code && it.isNotBlank()
                },
            )
            val response = httpClient.postResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = CREATE_PATH,
                rawBody = json.encodeToString(AutomationCreateRequestDto.serializer(), dto),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                responseSerializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            if (response.logBusinessFailure(
                    appTag = AUTOMATION_APP_TAG,
                    operation = "create",
                    path = CREATE_PATH,
                    successCodes = SUCCESS_CODES,
                )
            ) {
                return null
            }
            requireNotNull(response.data).data?.scheduledTask?.let(AutomationTaskMapper::toDomain)
                ?: run {
                    // Header names are matched ignoring case, as HTTP header names are
                    // case-insensitive; a missing log id is logged as "".
                    val logId = response.headers.entries
                        .firstOrNull { it.key.equals("x-tt-logid", ignoreCase = true) }
                        ?.value
                    KmpALog.error(
                        AUTOMATION_APP_TAG,
                        "create",
                        mapOf(
                            "stage" to "response_validation",
                            "logid" to logId.orEmpty(),
                        ),
                    )
                    null
                }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as a create failure.
            throw error
        } catch (error: Throwable) {
            logLocalFailure(operation = "create", error = error)
            null
        }
    }

    private suspend fun updateRemote(taskId: String, request: AutomationUpdateRequest): AutomationTask? {
        return try {
            val dto = AutomationUpdateRequestDto(
                name = request.name?.trim(),
                promptTemplate = request.promptTemplate
                    ?: request.prompt?.let {
                        // The new text is placed into the task's previous template rather than
                        // replacing the whole template.
                        AutomationPromptParts.replaceText(request.originalPromptTemplate, it.trim())
                    },
                trigger = request.cron?.let { AutomationTriggerConfigDto(cron = it, timezone = timezoneProvider()) },
                repoUrl = request.repoUrl,
                ref = request.ref,
                engineAgent = request.modelName?.takeIf { request.modelTouched },
                customModel = request.customModel?.toDto()?.takeIf { request.modelTouched },
            )
            val response = httpClient.patchResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                rawBody = json.encodeToString(AutomationUpdateRequestDto.serializer(), dto),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                responseSerializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            if (response.logBusinessFailure(
                    appTag = AUTOMATION_APP_TAG,
                    operation = "update",
                    path = "/api/remote/v1/scheduled_tasks/$taskId",
                    successCodes = SUCCESS_CODES,
                    logContext = mapOf("task_id" to taskId),
                )
            ) {
                return null
            }
            // Reached only after the business check; a missing body throws and is handled by the
            // catch-all.
            val envelope = requireNotNull(response.data)
            envelope.data?.scheduledTask?.let(AutomationTaskMapper::toDomain)
                ?: run {
                    KmpALog.httpFailure(
                        AUTOMATION_APP_TAG,
                        "update",
                        "/api/remote/v1/scheduled_tasks/$taskId",
                        response.statusCode,
                        envelope.code,
                        response.headers,
                        "ResponseValidationFailure",
                        "scheduled_task is missing",
                        mapOf("task_id" to taskId),
                    )
                    null
                }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as an update failure.
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "update",
                error = error,
                fields = mapOf("task_id" to taskId),
            )
            null
        }
    }

    companion object {
        /**
         * One 30-second timeout shared by the load, create and update calls.
         */
        private val OPTIONS = KmpHttpRequestOptions(
            timeout = 30.seconds,
        )
        /**
         * Only business code 0 counts as success for every call here.
         */
        private val SUCCESS_CODES = setOf(0L)
        private val json: Json = Json
    }
}

private const val AUTOMATION_APP_TAG = "KMP.Automation"
private const val CREATE_PATH = "/api/remote/v1/scheduled_tasks"
private const val AUTOMATION_TYPE_CRON = "cron"
