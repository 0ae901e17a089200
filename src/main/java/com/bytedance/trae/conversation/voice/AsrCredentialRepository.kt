/*
 * Caches one speech-recognition credential and collapses concurrent remote fetches into a shared
 * lazy async request. Under a mutex, getCredential reuses a cached credential that is still valid,
 * joins an unfinished request, or creates a new one, then awaits outside the lock and reports a
 * metric. Each fetch maps the HTTP result through strict checks on the credential fields and on
 * the embedded recognition request JSON. A success is cached only if the cache generation still
 * matches the one captured when the request was created. The caller that sees a request completed
 * clears it from inFlight.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.voice.network.AsrCredentialData
import com.bytedance.trae.conversation.voice.network.AsrRequestConfigData
import com.bytedance.trae.conversation.voice.network.IAsrCredentialApi
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * fetchRemote receives the forceRefresh flag. The default scope uses a SupervisorJob, so a failing
 * child does not cancel the scope or later fetches. The clocks are injectable so that expiry and
 * duration can be driven in tests.
 */
class AsrCredentialRepository(
    private val fetchRemote: suspend (Boolean) -> HttpDataResult<AsrCredentialData>,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val nowEpochSeconds: () -> Long = { System.currentTimeMillis() / 1000L },
    private val elapsedRealtime: () -> Long = ::voiceTranscriptionElapsedRealtime,
    private val safetyWindowSeconds: Long = DEFAULT_SAFETY_WINDOW_SECONDS,
    private val reportEvent: (String, Map<String, Any?>) -> Unit = ::reportVoiceTranscriptionMetric,
) {
    companion object {
        val shared: AsrCredentialRepository = AsrCredentialRepository(
            fetchRemote = IAsrCredentialApi.Companion::getCredential,
        )

        /**
         * A credential whose expiry falls within this many seconds of now counts as unusable.
         */
        private const val DEFAULT_SAFETY_WINDOW_SECONDS = 60L
        private const val PROVIDER_DATASPEECH = "dataspeech"
        private const val REQUEST_CONFIG_SCHEMA_VERSION = 1
        private const val MAX_REVISION_LENGTH = 128
        /**
         * This is an inclusive range for the server-supplied clientCacheSeconds. For example, 30
         * and 3600 pass, while 29 makes the whole credential invalid.
         */
        private const val MIN_CLIENT_CACHE_SECONDS = 30L
        private const val MAX_CLIENT_CACHE_SECONDS = 3_600L
        private const val MAX_REQUEST_CONFIG_BYTES = 32 * 1024
        const val EVENT_CREDENTIAL_FETCH = "asr_credential_fetch"
    }

    // The mutex guards cachedCredential, inFlight and cacheGeneration. invalidateCache bumps
    // cacheGeneration, so that a fetch created before a forced refresh cannot store its result
    // afterwards.
    private val mutex = Mutex()
    private var cachedCredential: AsrCredential? = null
    private var inFlight: InFlightRequest? = null
    private var cacheGeneration = 0L

    suspend fun getCredential(
        trigger: AsrCredentialFetchTrigger = AsrCredentialFetchTrigger.TRANSCRIPTION,
    ): AsrCredentialResult {
        val startedAt = elapsedRealtime()
        val forceRefresh = trigger == AsrCredentialFetchTrigger.FORCE_REFRESH
        val selection = mutex.withLock {
            // A forced refresh skips the cache entirely, even when the cached credential is still
            // reusable.
            val cached = if (forceRefresh) null else cachedCredential?.takeIf(::isReusable)
            if (cached != null) {
                CredentialSelection.Immediate(AsrCredentialResult.Success(cached))
            } else {
                // A completed deferred is treated as absent even if no caller has cleared it yet,
                // so a finished failure is never shared with new callers.
                val current = inFlight?.takeIf { !it.deferred.isCompleted }
                if (current == null) {
                    if (forceRefresh) {
                        // Clearing the cache here means a forced refresh cannot fall back to the
                        // old credential.
                        invalidateCache()
                    }
                    val created = createRequest(forceRefresh)
                    inFlight = created
                    CredentialSelection.Pending(created, CredentialFetchMode.REMOTE)
                } else if (forceRefresh && !current.forceRefresh) {
                    // A forced refresh runs only after the current non-forced request has finished.
                    invalidateCache()
                    // The queued forced request first awaits the current one, so two remote calls
                    // never overlap. Its generation is captured after the bump. For example, if
                    // the running request holds generation 3, invalidateCache raises the counter
                    // to 4. When the older result arrives, 3 ≠ 4, so it is not cached, and only
                    // the forced result with generation 4 is stored.
                    val queued = createRequest(
                        forceRefresh = true,
                        waitFor = current.deferred,
                    )
                    inFlight = queued
                    CredentialSelection.Pending(queued, CredentialFetchMode.REMOTE)
                } else {
                    // A forced caller joins a request that is already forced. A non-forced caller
                    // joins whatever is in flight, including a forced request.
                    CredentialSelection.Pending(current, CredentialFetchMode.SHARED_IN_FLIGHT)
                }
            }
        }

        if (selection is CredentialSelection.Pending) {
            // Requests are created LAZY, so they begin only here, outside the lock. Calling start
            // again on an already started deferred has no effect, so every sharer can safely call
            // it.
            selection.request.deferred.start()
        }

        try {
            val result = when (selection) {
                is CredentialSelection.Immediate -> selection.result
                is CredentialSelection.Pending -> selection.request.deferred.await()
            }
            reportCredentialFetch(
                trigger = trigger,
                mode = selection.mode,
                result = result,
                durationMs = elapsedSince(startedAt),
                cancelled = false,
            )
            return result
        } catch (cancellation: CancellationException) {
            reportCredentialFetch(
                trigger = trigger,
                mode = selection.mode,
                result = null,
                durationMs = elapsedSince(startedAt),
                cancelled = true,
            )
            throw cancellation
        } finally {
            // An unfinished request stays in place for other waiters. The identity check keeps
            // this caller from clearing a newer request that replaced this one.
            if (selection is CredentialSelection.Pending && selection.request.deferred.isCompleted) {
                mutex.withLock {
                    if (inFlight === selection.request) {
                        inFlight = null
                    }
                }
            }
        }
    }

    private fun reportCredentialFetch(
        trigger: AsrCredentialFetchTrigger,
        mode: CredentialFetchMode,
        result: AsrCredentialResult?,
        durationMs: Long,
        cancelled: Boolean,
    ) {
        val resultLabel = when {
            cancelled -> "cancelled"
            result is AsrCredentialResult.Success -> "success"
            else -> "failure"
        }
        // failure_reason is empty for a success and uses the lower-cased failure enum name for a
        // failure.
        val failureReason = when {
            cancelled -> "cancelled"
            result is AsrCredentialResult.Failure -> result.reason.name.lowercase()
            else -> ""
        }
        // Reporting errors are swallowed, so metrics cannot change the returned result or mask the
        // rethrown cancellation.
        runCatching {
            reportEvent(
                EVENT_CREDENTIAL_FETCH,
                linkedMapOf(
                    "trigger" to trigger.name.lowercase(),
                    "fetch_mode" to mode.value,
                    "result" to resultLabel,
                    "failure_reason" to failureReason,
                    "duration_ms" to durationMs.coerceAtLeast(0L),
                ),
            )
        }
    }

    // A negative difference becomes 0.
    private fun elapsedSince(startedAt: Long): Long {
        return (elapsedRealtime() - startedAt).coerceAtLeast(0L)
    }

    private fun invalidateCache() {
        cacheGeneration++
        cachedCredential = null
    }

    private fun createRequest(
        forceRefresh: Boolean,
        waitFor: Deferred<AsrCredentialResult>? = null,
    ): InFlightRequest {
        // The generation is read when the request is created, not when it runs, so a later
        // invalidateCache makes this request's result uncacheable.
        val generation = cacheGeneration
        val deferred = scope.async(start = CoroutineStart.LAZY) {
            waitFor?.await()
            fetchAndCache(forceRefresh, generation)
        }
        return InFlightRequest(forceRefresh = forceRefresh, deferred = deferred)
    }

    private suspend fun fetchAndCache(
        forceRefresh: Boolean,
        requestGeneration: Long,
    ): AsrCredentialResult {
        // Any error other than cancellation becomes a NETWORK failure. As a result, the deferred
        // completes normally for fetch errors, and every sharer gets a result value.
        val result = try {
            mapRemoteResult(fetchRemote(forceRefresh))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            AsrCredentialResult.Failure(AsrCredentialFailure.NETWORK)
        }
        if (result is AsrCredentialResult.Success) {
            mutex.withLock {
                if (requestGeneration == cacheGeneration) {
                    cachedCredential = result.credential
                }
            }
        }
        return result
    }

    // Checks run in order: a transport failure gives NETWORK, a business failure gives SERVICE,
    // and missing data or fields give INVALID_RESPONSE. A credential already within the safety
    // window on arrival also gives INVALID_RESPONSE.
    private fun mapRemoteResult(result: HttpDataResult<AsrCredentialData>): AsrCredentialResult {
        if (result !is HttpDataResult.Success) {
            return AsrCredentialResult.Failure(AsrCredentialFailure.NETWORK)
        }
        if (!result.bizResp.isSuccess) {
            return AsrCredentialResult.Failure(AsrCredentialFailure.SERVICE)
        }
        val data = result.bizResp.data
            ?: return AsrCredentialResult.Failure(AsrCredentialFailure.INVALID_RESPONSE)
        val credential = data.toCredential()
            ?: return AsrCredentialResult.Failure(AsrCredentialFailure.INVALID_RESPONSE)
        if (!isReusable(credential)) {
            return AsrCredentialResult.Failure(AsrCredentialFailure.INVALID_RESPONSE)
        }
        return AsrCredentialResult.Success(credential)
    }

    private fun AsrCredentialData.toCredential(): AsrCredential? {
        // Each `?: return null` inside the argument list exits the whole function, so a single
        // missing or blank field rejects the credential. expiresAt is only checked for presence.
        if (provider != PROVIDER_DATASPEECH) return null
        return AsrCredential(
            token = token?.takeIf(String::isNotBlank) ?: return null,
            expiresAt = expiresAt ?: return null,
            appKey = appKey?.takeIf(String::isNotBlank) ?: return null,
            webSocketUrl = webSocketUrl?.takeIf(String::isNotBlank) ?: return null,
            resourceId = resourceId?.takeIf(String::isNotBlank) ?: return null,
            requestConfig = requestConfig?.toRequestConfig() ?: return null,
        )
    }

    // The config's expiresAt is local time plus clientCacheSeconds. For example, now 1000 with 300
    // gives 1300, and isReusable then requires now < 1300.
    private fun AsrRequestConfigData.toRequestConfig(): AsrRequestConfig? {
        val schemaVersion = schemaVersion ?: return null
        if (schemaVersion != REQUEST_CONFIG_SCHEMA_VERSION) return null
        val responseRevision = revision
            ?.takeIf {
                it.isNotBlank() && it.length <= MAX_REVISION_LENGTH
            } ?: return null
        val cacheSeconds = clientCacheSeconds ?: return null
        if (cacheSeconds !in MIN_CLIENT_CACHE_SECONDS..MAX_CLIENT_CACHE_SECONDS) {
            return null
        }
        val request = request
            ?.takeIf(::isValidRecognitionRequest)
            ?.deepCopy()
            ?: return null
        return AsrRequestConfig(
            schemaVersion = schemaVersion,
            revision = responseRevision,
            expiresAt = nowEpochSeconds() + cacheSeconds,
            request = request,
        )
    }

    private fun isValidRecognitionRequest(request: JsonObject): Boolean {
        // The request is rejected if it is empty or carries a top-level "context" key.
        if (request.size() == 0 || request.has("context")) return false
        val requiredStrings = listOf("model_name", "result_type")
        if (requiredStrings.any { key -> !request.hasNonBlankString(key) }) return false
        val requiredBooleans = listOf(
            "enable_itn",
            "enable_punc",
            "enable_ddc",
            "show_utterances",
            "enable_nonstream",
        )
        if (requiredBooleans.any { key -> !request.hasBoolean(key) }) return false

        // end_window_size must be a positive whole number. For example, 800 passes. 800.5 fails
        // because asLong gives 800 and 800.5 ≠ 800.0. 0 fails, and the string "800" fails because
        // isNumber is false.
        request.get("end_window_size")
            ?.takeIf(JsonElement::isJsonPrimitive)
            ?.asJsonPrimitive
            ?.takeIf { it.isNumber && runCatching {
                val value = it.asLong
                value > 0L && it.asDouble == value.toDouble()
            }.getOrDefault(false) } ?: return false

        // A corpus object is required, and boosting_table_id is forbidden inside it.
        val corpus = request.get("corpus")
            ?.takeIf(JsonElement::isJsonObject)
            ?.asJsonObject
            ?: return false
        if (corpus.has("boosting_table_id")) return false
        val context = corpus.get("context")
            ?.takeIf(JsonElement::isJsonObject)
            ?.asJsonObject
            ?: return false
        val hotwords = context.get("hotwords")
            ?.takeIf(JsonElement::isJsonArray)
            ?.asJsonArray
            ?: return false
        // Every hotword must be an object with a non-blank "word". An empty array passes.
        if (hotwords.any { item ->
                !item.isJsonObject || !item.asJsonObject.hasNonBlankString("word")
            }
        ) {
            return false
        }
        if (!context.hasNonBlankString("context_type")) return false
        val contextData = context.get("context_data")
            ?.takeIf(JsonElement::isJsonArray)
            ?.asJsonArray
            ?: return false
        // The same rule applies to context_data entries, which need a non-blank "text". An empty
        // array is allowed.
        if (contextData.any { item ->
                !item.isJsonObject || !item.asJsonObject.hasNonBlankString("text")
            }
        ) {
            return false
        }
        // correct_words is optional. If it is present, it must be an object that maps non-blank
        // keys to non-blank string values.
        context.get("correct_words")?.let { correctWords ->
            if (!correctWords.isJsonObject) return false
            if (correctWords.asJsonObject.entrySet().any { (key, value) ->
                    key.isBlank() ||
                        !value.isJsonPrimitive ||
                        !value.asJsonPrimitive.isString ||
                        value.asString.isBlank()
                }
            ) {
                return false
            }
        }

        // The size limit is checked last, on the serialized UTF-8 form of the whole request.
        return request.toString().toByteArray(Charsets.UTF_8).size <= MAX_REQUEST_CONFIG_BYTES
    }

    private fun JsonObject.hasNonBlankString(key: String): Boolean {
        // Numbers and booleans fail, even though they are primitives.
        val primitive = get(key)?.takeIf(JsonElement::isJsonPrimitive)?.asJsonPrimitive
        return primitive?.isString == true && primitive.asString.isNotBlank()
    }

    private fun JsonObject.hasBoolean(key: String): Boolean {
        return get(key)
            ?.takeIf(JsonElement::isJsonPrimitive)
            ?.asJsonPrimitive
            ?.isBoolean == true
    }

    // Both expiries must hold. For example, with now 1000 and a window of 60, an expiresAt of 1060
    // gives 60 > 60, which is false, so the credential is not reusable. An expiresAt of 1061
    // passes if the config has not yet expired.
    private fun isReusable(credential: AsrCredential): Boolean {
        val now = nowEpochSeconds()
        return credential.expiresAt - now > safetyWindowSeconds &&
            credential.requestConfig.expiresAt > now
    }

    // value is the string sent in the metric's fetch_mode field.
    private enum class CredentialFetchMode(val value: String) {
        CACHE_HIT("cache_hit"),
        SHARED_IN_FLIGHT("shared_in_flight"),
        REMOTE("remote"),
    }

    // Immediate always reports CACHE_HIT. Pending carries REMOTE or SHARED_IN_FLIGHT, depending on
    // whether the caller created or joined the request.
    private sealed interface CredentialSelection {
        val mode: CredentialFetchMode

        data class Immediate(val result: AsrCredentialResult) : CredentialSelection {
            override val mode: CredentialFetchMode = CredentialFetchMode.CACHE_HIT
        }

        data class Pending(
            val request: InFlightRequest,
            override val mode: CredentialFetchMode,
        ) : CredentialSelection
    }

    // forceRefresh lets a later forced caller decide whether to join this request or queue behind
    // it.
    private data class InFlightRequest(
        val forceRefresh: Boolean,
        val deferred: Deferred<AsrCredentialResult>,
    )
}
