package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject

open class AutomationRepository(
    private val httpClient: KmpHttpClient,
    private val scope: CoroutineScope,
) {
    private suspend fun trigger(taskId: String): AutomationRunResult {
        return try {
            val result = httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId/trigger",
                body = "",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationRunDataDto.serializer()),
            )
            val body = result.data
            // logBusinessFailure returns true when the call failed, so the success path is the
            // else branch.
            if (result.logBusinessFailure("KMP.Automation", "run", "/api/remote/v1/scheduled_tasks/$taskId/trigger", SUCCESS_CODES, logFields = mapOf("task_id" to taskId))) {
                // Only codes in SPECIAL_RUN_ERROR_CODES carry parsed error details; every other
                // failure collapses to a plain Failure.
                if (body?.code in SPECIAL_RUN_ERROR_CODES) {
                    AutomationRunResult.BusinessFailure(
                        status = result.statusCode,
                        code = requireNotNull(body?.code),
                        errorDetail = parseRunErrorDetail(result.rawBody, body?.businessMessage),
                    )
                } else {
                    AutomationRunResult.Failure
                }
            } else {
                val dto = requireNotNull(body).data
                // A blank chat session id is reported as no session.
                AutomationRunResult.Success(dto?.chatSessionId?.takeIf(String::isNotBlank))
            }
        } catch (error: CancellationException) {
            // Rethrow cancellation so the broad Throwable catch below never turns a cancelled
            // coroutine into a run failure.
            throw error
        } catch (error: Throwable) {
            logLocalFailure("run", error, mapOf("task_id" to taskId))
            AutomationRunResult.Failure
        }
    }

    /**
     * The structured error envelope wins; the message is parsed only when the raw body is missing
     * or yields no error object.
     */
    private fun parseRunErrorDetail(rawBody: String?, businessMessage: String?): AutomationRunErrorDetail? {
        val detail = rawBody?.let {
            runCatching { json.decodeFromString<AutomationRunErrorEnvelopeDto>(it).error }.getOrNull()
        }
        if (detail != null) {
            return AutomationRunErrorDetail(
                reason = detail.reason,
                limit = detail.limit,
                running = detail.running,
                blockReason = detail.blockReason,
            )
        }
        // Without a structured error body, read "key=value" / "key: value" pairs from the message.
        val text = businessMessage?.takeIf { it.isNotBlank() } ?: return null
        // Without block_reason the message gives no detail at all, even if limit or running are
        // present.
        val blockReason = parseRunErrorDetailValue(text, "block_reason") ?: return null
        return AutomationRunErrorDetail(
            reason = null,
            limit = parseRunErrorDetailValue(text, "limit"),
            running = parseRunErrorDetailValue(text, "running"),
            blockReason = blockReason,
        )
    }

    /**
     * The separator must follow the key directly, so "limit=3, running: 2" gives 3 and 2, but
     * "limit = 3" gives null.
     */
    private fun parseRunErrorDetailValue(text: String, key: String): Int? =
        Regex("""$key[=:]\s*(\d+)""")
            .find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()

    private suspend fun deleteRemote(taskId: String): Boolean =
        try {
            httpClient.deleteResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(JsonObject.serializer()),
            ).logBusinessFailure("KMP.Automation", "delete", "/api/remote/v1/scheduled_tasks/$taskId", SUCCESS_CODES, logFields = mapOf("task_id" to taskId))
                .not()
        } catch (error: CancellationException) {
            // Rethrow cancellation so it is not reported as a failed delete.
            throw error
        } catch (error: Throwable) {
            logLocalFailure("delete", error, mapOf("task_id" to taskId))
            false
        }

    private suspend fun fetchPage(pageToken: String?): Page? =
        try {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks",
                headers = scheduledTaskHeaders(),
                query = buildMap {
                    // The first page sends no page_token; later pages pass the token from the
                    // previous response.
                    put("page_size", "100")
                    pageToken?.let { put("page_token", it) }
                },
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationListDataDto.serializer()),
            )
            val body = result.data
            if (result.logBusinessFailure("KMP.Automation", "load_page", "/api/remote/v1/scheduled_tasks", SUCCESS_CODES, logFields = mapOf("page_token" to pageToken.orEmpty()))) {
                null
            } else {
                // A missing body throws here and is caught below, so the page load yields null.
                val dto = requireNotNull(body).data
                Page(dto?.items.orEmpty(), dto?.nextPageToken)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure("load_page", error, mapOf("page_token" to pageToken.orEmpty()))
            null
        }

    private fun handleTaskRequested(event: AutomationRepository.Event.TaskRequested) {
        // Complete at once when no fetch can run, so the caller awaiting the result is not left
        // waiting.
        if (closed || !scope.isActive) {
            event.result.complete(AutomationTaskLoadResult.Failed)
            return
        }
        // The fetched task goes back through events rather than updating state from this
        // coroutine.
        scope.launch {
            events.send(
                Event.TaskCompleted(
                    response = fetchTask(event.taskId),
                    result = event.result,
                ),
            )
        }
    }

    private fun handleTaskCompleted(event: AutomationRepository.Event.TaskCompleted) {
        val response = event.response
        if (response is AutomationTaskLoadResult.Content) {
            cacheLoadedTask(response.task)
        }
        // Completed after caching, so a caller resumed by this result already finds the task in
        // state.
        event.result.complete(response)
    }

    private fun cacheLoadedTask(task: AutomationTask) {
        // associateBy keeps the last entry per id, so the loaded task replaces any cached copy
        // before re-sorting.
        _state.value = _state.value.withTasks(AutomationTaskMapper.sort(_state.value.tasks.plus(task).associateBy { it.id }.values))
    }
}
