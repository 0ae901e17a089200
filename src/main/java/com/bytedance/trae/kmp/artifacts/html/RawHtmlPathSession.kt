/*
 * Serves a WebView's custom-scheme requests for an HTML preview by relaying each one to a hub
 * endpoint and turning the reply into a scheme response. The session builds the main preview URI
 * from the target's main path, creates a document handler for that URI and exposes the handler's
 * scheme config. handle passes requests to that handler, which calls back into fetch with the URL
 * of its document. fetch rejects unknown methods locally, posts the rest as JSON through fetchHub,
 * logs failed or bodiless replies, and maps status, MIME type, encoding, body and filtered headers
 * into the response.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpBytesResult
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import com.multiplatform.webview.request.WebViewSchemeConfig
import com.multiplatform.webview.request.WebViewSchemeRequest
import com.multiplatform.webview.request.WebViewSchemeResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * uiDispatcher defaults to repositoryDispatcher, so a single dispatcher serves both unless a
 * separate UI dispatcher is passed.
 */
class RawHtmlPathSession internal constructor(
    val request: RawHtmlPathOpenRequest,
    private val target: RawHtmlPathTarget,
    private val httpClient: KmpHttpClient,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val uiDispatcher: CoroutineDispatcher = repositoryDispatcher,
) {
    /**
     * Property order matters here: mainUri must be set before mainDocumentHandler is built from
     * it, and schemeConfig reads that handler, so reordering these three lines would use
     * uninitialized values.
     */
    val mainUri: String = "trae-preview://${encodeUriPath(mainLogicalPath())}"
    private val mainDocumentHandler = documentHandler(mainUri)
    val schemeConfig: WebViewSchemeConfig = mainDocumentHandler.schemeConfig

    /**
     * Each call builds a new handler bound to this session that accepts the "trae-preview" scheme
     * plus any configured Windows drive schemes.
     */
    internal fun documentHandler(initialDocumentUrl: String): RawHtmlPathDocumentHandler =
        RawHtmlPathDocumentHandler(
            this,
            initialDocumentUrl,
            listOf("trae-preview") + configuredHtmlPreviewWindowsDriveSchemes(),
            uiDispatcher,
        )

    suspend fun handle(request: WebViewSchemeRequest): WebViewSchemeResponse =
        mainDocumentHandler.handle(request)

    /**
     * Runs on repositoryDispatcher, so network work and response mapping stay off the caller's
     * dispatcher.
     */
    internal suspend fun fetch(
        schemeRequest: WebViewSchemeRequest,
        mainDocumentUrl: String,
    ): WebViewSchemeResponse = withRepositoryContext(repositoryDispatcher) {
        // Uppercasing lets a request method such as "get" match the set, which holds only
        // uppercase names.
        val method = schemeRequest.method.uppercase()
        if (method !in SUPPORTED_SCHEME_METHODS) {
            // An unsupported method gets a 405 with an empty body and no hub call.
            val response = response(status = 405, mimeType = "text/plain", body = byteArrayOf())
            logLocalFailure(
                operation = "resource_fetch",
                stage = "unsupported_method",
                message = "unsupported preview resource method",
                fields = resourceLogFields(
                    this@RawHtmlPathSession,
                    schemeRequest,
                    mainDocumentUrl,
                    method,
                ),
            )
            return@withRepositoryContext response
        }
        // When no logical path can be derived from the URL, the hub receives an empty path.
        val logicalPath = logicalPath(schemeRequest.url)
        val fetchResult = RawHtmlFetchResult(
            fetchHub(
                path = logicalPath?.let(::canonicalLocalPath).orEmpty(),
                rawRequestUrl = schemeRequest.url,
                mainDocumentUrl = mainDocumentUrl,
                method = method,
                requestHeaders = schemeRequest.headers,
            ),
            RESOURCE_V2_PATH,
        )
        val response = fetchResult.response
        // These checks only log; a failed reply is still passed through to the WebView with its
        // own status.
        if (response.statusCode !in 200..299 || response.error != null) {
            KmpALog.httpFailure(
                tag = "KMP.RawHtmlPath",
                operation = "resource_fetch",
                endpoint = fetchResult.endpoint,
                statusCode = response.statusCode,
                headers = response.headers,
                errorType = response.error?.let { it::class.simpleName } ?: "HttpFailure",
                errorMessage = response.error?.message ?: response.statusMessage,
                fields = resourceLogFields(
                    this@RawHtmlPathSession,
                    schemeRequest,
                    mainDocumentUrl,
                    method,
                ),
            )
        }
        // HEAD is exempt because its reply is not expected to carry a body.
        if (method != "HEAD" && response.statusCode in 200..299 && response.bytes == null) {
            KmpALog.httpFailure(
                tag = "KMP.RawHtmlPath",
                operation = "resource_fetch",
                endpoint = fetchResult.endpoint,
                statusCode = response.statusCode,
                headers = response.headers,
                errorType = "ResponseValidationFailure",
                errorMessage = "preview resource body is missing",
                fields = resourceLogFields(
                    this@RawHtmlPathSession,
                    schemeRequest,
                    mainDocumentUrl,
                    method,
                ),
            )
        }
        // HEAD always gets an empty body, even when the hub sent bytes.
        val body = if (method == "HEAD") {
            byteArrayOf()
        } else {
            response.bytes ?: byteArrayOf()
        }
        val contentType = header(response.headers, "content-type")
        val (mimeType, contentEncoding) = contentTypeParts(contentType, logicalPath.orEmpty())
        // A non-positive status, such as 0 from a reply that carries no HTTP status, becomes 502,
        // while a real status such as 404 is kept; only the headers kept by safeResponseHeaders
        // are forwarded.
        response(
            status = response.statusCode.takeIf { it > 0 } ?: 502,
            mimeType = mimeType,
            body = body,
            contentEncoding = contentEncoding,
            headers = safeResponseHeaders(response.headers),
        )
    }

    /**
     * Posts to the resource path on the Ai host with user authorization; a null messageId is sent
     * as an empty string and the source as its lowercase name, for example Local as "local".
     */
    private suspend fun fetchHub(
        path: String,
        rawRequestUrl: String,
        mainDocumentUrl: String,
        method: String,
        requestHeaders: Map<String, String>,
    ): KmpHttpBytesResult = httpClient.postBytesResult(
        KmpHostType.Ai,
        path = RESOURCE_V2_PATH,
        body = rawHtmlJson.encodeToString(
            RawHtmlPreviewV2RequestDto.serializer(),
            RawHtmlPreviewV2RequestDto(
                path = path,
                conversationId = request.conversationId,
                messageId = request.messageId.orEmpty(),
                context = RawHtmlPreviewV2ContextDto(
                    method,
                    request.source.name.lowercase(),
                    "",
                    rawRequestUrl,
                    mainDocumentUrl,
                    requestHeaders,
                ),
            ),
        ),
        options = KmpHttpRequestOptions(
            auth = KmpRequestAuth.UserAuthorization,
            operationName = "raw_html_path_resource",
            hostType = KmpHostType.Ai,
        ),
    )

    private fun mainLogicalPath(): String = target.mainPath

    private companion object {
        const val RESOURCE_V2_PATH = "/api/solo_hub/v1/conversations/artifact/preview_v2"
        /**
         * Any other method, for example PATCH, gets a 405 from fetch.
         */
        val SUPPORTED_SCHEME_METHODS = setOf("GET", "HEAD", "OPTIONS", "POST", "PUT", "DELETE")
    }
}
