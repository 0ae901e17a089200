package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

open class AutomationRepository(
    private val httpClient: KmpHttpClient,
    private val scope: CoroutineScope,
    private val languageProvider: () -> String,
    private val timezoneProvider: () -> String,
    private val templateCacheStore: KmpKeyValueStore,
    private val nowMillis: () -> Long,
    repositoryDispatcher: CoroutineDispatcher,
    initialState: AutomationState,
) {
    /**
     * Exposed as a read-only StateFlow.
     */
    val state: StateFlow<AutomationState> = MutableStateFlow(initialState)

    private fun logLocalFailure(operation: String, error: Throwable, fields: Map<String, Any?> = emptyMap()) {
        KmpALog.error(
            tag = "KMP.Automation",
            message = operation,
            fields = linkedMapOf<String, Any?>(
                "stage" to "local",
                "logid" to "unavailable",
                "error_type" to (error::class.simpleName ?: "Throwable"),
                "error_message" to error.message.orEmpty(),
            ).apply { putAll(fields) },
        )
    }

    companion object {
        /**
         * 15 s to connect, 60 s for the whole request.
         */
        val OPTIONS = KmpHttpRequestOptions(
            connectTimeoutMillis = 15_000,
            requestTimeoutMillis = 60_000,
        )

        val json = Json {
            // Lets older clients decode responses that carry fields this code does not declare.
            ignoreUnknownKeys = true
            // Null properties are left out when encoding, and missing keys decode as null.
            explicitNulls = false
        }

        fun forManagement(
            httpClient: KmpHttpClient,
            ownerScope: CoroutineScope,
            languageProvider: () -> String = { KmpHostEnvironment.languageCode },
            timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
            templateCacheStore: KmpKeyValueStore = KmpKeyValueStorage,
            nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
            repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        ): AutomationRepository {
            return AutomationRepository(
                httpClient = httpClient,
                scope = ownerScope,
                languageProvider = languageProvider,
                timezoneProvider = timezoneProvider,
                templateCacheStore = templateCacheStore,
                nowMillis = nowMillis,
                repositoryDispatcher = repositoryDispatcher,
                initialState = AutomationState(),
            )
        }

        fun forDetail(
            httpClient: KmpHttpClient,
            ownerScope: CoroutineScope,
            initialTask: AutomationTask? = null,
            languageProvider: () -> String = { KmpHostEnvironment.languageCode },
            timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
            repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        ): AutomationRepository {
            // Unlike forManagement, the template store and clock are fixed here and cannot be
            // injected.
            return AutomationRepository(
                httpClient = httpClient,
                scope = ownerScope,
                languageProvider = languageProvider,
                timezoneProvider = timezoneProvider,
                templateCacheStore = KmpKeyValueStorage,
                nowMillis = { Clock.System.now().toEpochMilliseconds() },
                repositoryDispatcher = repositoryDispatcher,
                initialState = initialTask?.let { AutomationState.withTasks(listOf(it), true) }
                    ?: AutomationState(),
            )
        }

        /**
         * Only business code 200 counts as success.
         */
        val SUCCESS_CODES: Set<Long> = setOf(200L)
        val SPECIAL_RUN_ERROR_CODES: Set<Long> = emptySet()
    }

    private suspend fun patch(taskId: String, enabled: Boolean): Boolean {
        return try {
            val result = httpClient.patchResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                bodyJson = json.encodeToString(
                    AutomationToggleRequestDto.serializer(),
                    AutomationToggleRequestDto(enabled = enabled),
                ),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                serializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            // The toggle counts as successful only when logBusinessFailure returns false for the
            // codes in SUCCESS_CODES.
            !result.logBusinessFailure(
                tag = "KMP.Automation",
                operation = "toggle",
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                successCodes = SUCCESS_CODES,
                fields = mapOf(
                    "task_id" to taskId,
                    "enabled" to enabled,
                ),
            )
        } catch (e: CancellationException) {
            // Rethrow cancellation so the Throwable catch below cannot swallow it and turn a
            // cancelled coroutine into a failed toggle.
            throw e
        } catch (e: Throwable) {
            logLocalFailure(
                operation = "toggle",
                error = e,
                fields = mapOf("task_id" to taskId),
            )
            // Any other error is logged locally and reported as false, so callers cannot tell a
            // network error from a rejected request.
            false
        }
    }

    private fun scheduledTaskHeaders(): Map<String, String> {
        // Providers are read on every call, so a language or timezone change applies to the next
        // request.
        return mapOf(
            "X-Trae-Client-Type" to "mobile",
            "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
            "X-Trae-User-Timezone" to timezoneProvider(),
        )
    }

    // Reduces the host language code to one of "zh-cn", "ja" or "en".
    private fun normalizedLanguage(raw: String): String {
        return when {
            // Lowercasing first lets "ZH-TW" map to "zh-cn"; "fr" or an empty code falls through
            // to "en".
            raw.lowercase().startsWith("zh") -> "zh-cn"
            raw.lowercase().startsWith("ja") -> "ja"
            else -> "en"
        }
    }

    @Serializable
    private data class AutomationTemplateCache(
        val cachedAtMillis: Long,
        val templates: List<AutomationTemplateDto>,
    )

}
