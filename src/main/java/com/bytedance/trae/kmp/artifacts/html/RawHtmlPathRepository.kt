/*
 * Prepares a local HTML file for preview by asking the AI host to stage it, then wraps the outcome
 * in a session or a failure. prepare runs on the repository dispatcher and calls prepareHub, which
 * posts one serialized payload repeatedly, sleeping between 202 answers, until a 200 or any other
 * status ends the loop. A null target or a thrown error becomes Failed. The HTTP client and both
 * dispatchers are handed to the session for later use.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactLocator
import com.bytedance.trae.kmp.artifacts.artifact.PreviewRetryBackoff
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * uiDispatcher is not used here; it is passed through only to the session built on success.
 */
public class RawHtmlPathRepository(
    private val httpClient: KmpHttpClient,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val uiDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) {
    /**
     * Never throws except for cancellation, so callers only need to branch on Ready or Failed.
     */
    public suspend fun prepare(request: RawHtmlPathOpenRequest): RawHtmlPathPrepareResult = withRepositoryContext(repositoryDispatcher) {
        val fallbackMessage = "preview preparation failed"
        try {
            val target = prepareHub(request)
                ?: return@withRepositoryContext RawHtmlPathPrepareResult.Failed("preview preparation failed")
            RawHtmlPathPrepareResult.Ready(
                RawHtmlPathSession(
                    request = request,
                    target = target,
                    httpClient = httpClient,
                    repositoryDispatcher = repositoryDispatcher,
                    uiDispatcher = uiDispatcher
                )
            )
        } catch (cancel: CancellationException) {
            // Rethrown so cancelling the caller stops the work instead of being logged and
            // reported as a Failed result.
            throw cancel
        } catch (error: Throwable) {
            logLocalFailure(
                "prepare_failed",
                "exception",
                error.message ?: "preview preparation failed",
                logFields(request) + ("error_type" to error::class.simpleName)
            )
            // An exception with a null message still yields a non-empty failure text.
            RawHtmlPathPrepareResult.Failed(error.message ?: fallbackMessage)
        }
    }

    private suspend fun prepareHub(request: RawHtmlPathOpenRequest): RawHtmlPathTarget? {
        // The request lists the file under a "files/" prefix, so "a/b.html" is sent as
        // "files/a/b.html".
        val canonicalPath = ArtifactLocator.canonicalLocalFilePath(request.path)
        // A blank messageId is sent as null rather than as an empty string.
        val payload = rawHtmlJson.encodeToString(
            RawHtmlPrepareRequestDto.serializer(),
            RawHtmlPrepareRequestDto(
                targets = listOf("files/$canonicalPath"),
                conversationId = request.conversationId,
                messageId = request.messageId?.takeIf { it.isNotBlank() }
            )
        )
        // A new backoff per call, so each prepare starts from the first delay; attempt counts only
        // 202 answers, so the first retry logs 1.
        val backoff = PreviewRetryBackoff()
        var attempt = 0
        // Keeps polling with backoff while the server answers 202.
        while (true) {
            val result = httpClient.postResult(
                hostType = KmpHostType.Ai,
                path = PREPARE_PATH,
                body = payload,
                options = KmpHttpRequestOptions(
                    hostType = KmpHostType.Ai,
                    auth = KmpRequestAuth.UserAuthorization,
                    operationName = "raw_html_path_prepare"
                ),
                deserializer = RawHtmlPrepareEnvelope.serializer()
            )
            // With no attempt cap, the loop ends only on a non-202 status, a thrown error or
            // cancellation.
            when (result.statusCode) {
                200 -> return RawHtmlPathTarget.Hub(canonicalLocalPath(request.path))
                202 -> {
                    attempt += 1
                    val delayMillis = backoff.nextDelayMillis()
                    KmpALog.info(
                        "KMP.RawHtmlPath",
                        "retry_prepare",
                        mapOf(
                            "attempt" to attempt,
                            "delay_ms" to delayMillis,
                            "status" to result.statusCode,
                            "logid" to (header(result.headers, "x-tt-logid") ?: "")
                        )
                    )
                    // Suspends without blocking, so cancellation during the wait ends the polling.
                    delay(delayMillis)
                }
                else -> {
                    logRawHtmlFailure(
                        result,
                        "prepare_hub",
                        PREPARE_PATH,
                        emptySet(),
                        logFields(request)
                    )
                    // prepare turns this null into a Failed result.
                    return null
                }
            }
        }
    }

    private companion object {
        public const val PREPARE_PATH: String = "/api/solo_hub/v1/conversations/artifact/preview_prepare"
    }
}
