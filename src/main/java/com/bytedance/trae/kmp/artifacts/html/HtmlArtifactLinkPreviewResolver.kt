/*
 * Resolves a link opened from an HTML artifact into the URL to load. Links that don't parse or
 * aren't local are returned as given. For a remote chat session, a local link is mapped onto the
 * session's preview URL: resolve fetches that URL, joins the link's path, query and fragment onto
 * it, then requests a session token and adds it as a query parameter. The top-level helpers build
 * the joined URL, rewrite the query with percent-encoding and log local failures. Both network
 * calls run inside withRepositoryContext on the given dispatcher.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

/**
 * chatSessionId and cliType together decide whether a link is rewritten; a null or blank id, or
 * any cliType other than "remote", leaves every link unchanged.
 */
class HtmlArtifactLinkPreviewResolver(
    private val chatSessionId: String?,
    private val cliType: String?,
    private val httpClient: KmpHttpClient,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * Error covers a transport or business failure, Empty means the session answered without a
     * usable preview URL, and Success always holds a nonblank preview URL.
     */
    private sealed interface FetchPreviewUrlResult {
        data class Success(val session: SessionPreviewData) : FetchPreviewUrlResult
        data class Empty(val title: String?) : FetchPreviewUrlResult
        data object Error : FetchPreviewUrlResult
    }

    /**
     * Returns ServiceNotRunning when the session has no preview URL, and NetworkError when the
     * lookup fails or its preview URL cannot be parsed; every other path yields Success.
     */
    suspend fun resolve(rawUrl: String): HtmlArtifactLinkPreviewResolveResult = withRepositoryContext(repositoryDispatcher) {
        val parsed = ParsedPreviewUrl.parse(rawUrl) ?: return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.Success(rawUrl)
        if (!parsed.isLocal) {
            return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.Success(rawUrl)
        }
        // Only local links of a remote chat session are rewritten to the session preview host.
        if (chatSessionId.isNullOrBlank() || cliType != REMOTE_CLI_TYPE) {
            return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.Success(rawUrl)
        }

        val session = when (val sessionResult = fetchSessionPreviewUrl(chatSessionId)) {
            is FetchPreviewUrlResult.Success -> sessionResult.session
            is FetchPreviewUrlResult.Empty -> return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.ServiceNotRunning(sessionResult.title)
            FetchPreviewUrlResult.Error -> return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.NetworkError
        }

        // A session preview path "/p" and a link part "/a.html?x=1#t" give "/p/a.html?x=1#t" on
        // the session's scheme and authority.
        val previewUrl = buildSessionPreviewUrl(session.previewUrl, parsed.pathSearchHash)
        if (previewUrl == null) {
            logLocalFailure(
                operation = "resolve_preview_url",
                stage = "invalid_preview_url",
                message = "failed to build session preview url",
                fields = mapOf("chat_session_id" to chatSessionId),
            )
            return@withRepositoryContext HtmlArtifactLinkPreviewResolveResult.NetworkError
        }

        // A missing token or a failed rewrite keeps the preview url without the token.
        val token = fetchSessionToken(chatSessionId)?.takeIf { it.isNotBlank() }
        // Any existing _session_token entry in previewUrl is replaced, and if previewUrl cannot be
        // parsed it is returned without the token.
        val finalUrl = token?.let { appendOrReplaceQueryParam(previewUrl, SESSION_TOKEN_QUERY, it) } ?: previewUrl
        HtmlArtifactLinkPreviewResolveResult.Success(finalUrl, session.title)
    }

    /**
     * A non-2xx status is logged but does not by itself yield Error; only a business failure does,
     * so a non-2xx reply whose body reports success still proceeds.
     */
    private suspend fun fetchSessionPreviewUrl(chatSessionId: String): FetchPreviewUrlResult {
        val path = "/api/remote/v1/chat_sessions/$chatSessionId"
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = path,
            options = SERVICE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ChatSessionResponse.serializer()),
        )
        // True when the client reports an error, the body is missing, or its code is outside
        // SUCCESS_CODES.
        val isBusinessFailure = result.error != null || result.data?.isSuccess(SUCCESS_CODES) != true
        if (result.statusCode !in 200..299 || isBusinessFailure) {
            result.logBusinessFailure(
                tag = LOG_TAG,
                operation = "resolve_session",
                endpoint = path,
                successCodes = SUCCESS_CODES,
                expectedHttpCodes = HTTP_SUCCESS_CODES,
                fields = mapOf("chat_session_id" to chatSessionId),
            )
        }
        if (isBusinessFailure) {
            return FetchPreviewUrlResult.Error
        }
        val data = result.data?.data
        val previewUrl = data?.previewUrl
        // A null data payload and a blank previewUrl both lead to Empty, with the title passed on
        // when present.
        return if (previewUrl.isNullOrBlank()) {
            FetchPreviewUrlResult.Empty(data?.title)
        } else {
            FetchPreviewUrlResult.Success(
                SessionPreviewData(
                    previewUrl = previewUrl,
                    title = data.title,
                ),
            )
        }
    }

    /**
     * Returns null on a business failure; a blank token is logged as a validation failure but
     * still returned, and resolve drops it.
     */
    private suspend fun fetchSessionToken(chatSessionId: String): String? {
        val path = "/api/remote/v1/auth/session/$chatSessionId/token"
        val result = httpClient.postResult(
            hostType = KmpHostType.Remote,
            path = path,
            body = json.encodeToString(
                IssueSessionTokenRequest.serializer(),
                IssueSessionTokenRequest(chatSessionId),
            ),
            options = SERVICE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(SessionTokenData.serializer()),
        )
        val isBusinessFailure = result.error != null || result.data?.isSuccess(SUCCESS_CODES) != true
        if (result.statusCode !in 200..299 || isBusinessFailure) {
            result.logBusinessFailure(
                tag = LOG_TAG,
                operation = "resolve_session_token",
                endpoint = path,
                successCodes = SUCCESS_CODES,
                expectedHttpCodes = HTTP_SUCCESS_CODES,
                fields = mapOf("chat_session_id" to chatSessionId),
            )
        }
        if (isBusinessFailure) {
            return null
        }
        val token = result.data?.data?.token
        if (token.isNullOrBlank()) {
            KmpALog.httpFailure(
                tag = LOG_TAG,
                operation = "resolve_session_token",
                endpoint = path,
                statusCode = result.statusCode,
                businessCode = result.data?.code,
                headers = result.headers,
                errorType = "ResponseValidationFailure",
                errorMessage = "session token is missing",
                fields = mapOf("chat_session_id" to chatSessionId),
            )
        }
        return token
    }

    private companion object {
        const val LOG_TAG = "KMP.HtmlLinkPreview"
        const val SESSION_TOKEN_QUERY = "_session_token"
        const val REMOTE_CLI_TYPE = "remote"

        /**
         * Only business code 0 counts as success.
         */
        val SUCCESS_CODES = setOf(0L)
        val HTTP_SUCCESS_CODES = (200..299).toSet()

        val SERVICE_OPTIONS = KmpHttpRequestOptions(
            hostType = KmpHostType.Remote,
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            operationName = "html_artifact_link_preview",
        )

        /**
         * Encodes the token request body.
         */
        val json = Json {
            ignoreUnknownKeys = true
        }
    }
}

/**
 * Only the scheme, authority and path of the session URL are kept, so any query or fragment it had
 * is dropped. One slash always separates the two parts: "/p" or "/p/" joined with "/a.html" both
 * give "/p/a.html".
 */
fun buildSessionPreviewUrl(sessionPreviewUrl: String, pathSearchHash: String): String? {
  val sessionUrl = ParsedPreviewUrl.parse(sessionPreviewUrl) ?: return null
  val basePath = if (sessionUrl.path.endsWith('/')) sessionUrl.path else "${sessionUrl.path}/"
  val relativePath = pathSearchHash.trimStart('/')
  return "${sessionUrl.scheme}://${sessionUrl.authority}$basePath$relativePath"
}

/**
 * Existing entries are matched by their raw key before '=', the new pair is appended last, and
 * empty entries such as those from "a=1&&b" are dropped. For query "a=1&_session_token=old" and
 * value "x y" the result is "a=1&_session_token=x%20y"; a missing query gives just the new pair.
 * An unparsable url is returned unchanged.
 */
fun appendOrReplaceQueryParam(
  url: String,
  name: String,
  value: String,
): String {
  val parsed = ParsedPreviewUrl.parse(url) ?: return url
  val entries = parsed.query?.split('&').orEmpty()
    .filterNot { entry -> entry.substringBefore('=') == name }
  val updatedEntries = entries + "${percentEncodeQuery(name)}=${percentEncodeQuery(value)}"
  return parsed.copy(query = updatedEntries.filter { it.isNotEmpty() }.joinToString("&"))
    .toExternalForm()
}

/**
 * Works on the UTF-8 bytes, so a space becomes "%20" and "é" becomes "%C3%A9".
 */
private fun percentEncodeQuery(value: String): String {
  val result = StringBuilder()
  value.encodeToByteArray().forEach { rawByte ->
    val byte = rawByte.toInt() and 0xff
    if (byte.isUnreservedQueryByte()) {
      result.append(byte.toChar())
    } else {
      result.append('%')
      // Padding keeps two hex digits for bytes below 16, so a newline (10) becomes "%0A".
      result.append(byte.toString(16).uppercase().padStart(2, '0'))
    }
  }
  return result.toString()
}

/**
 * Only ASCII letters, digits and "-", ".", "_", "~" pass through unencoded.
 */
private fun Int.isUnreservedQueryByte(): Boolean =
  this in 'A'.code..'Z'.code ||
    this in 'a'.code..'z'.code ||
    this in '0'.code..'9'.code ||
    this == '-'.code ||
    this == '.'.code ||
    this == '_'.code ||
    this == '~'.code

/**
 * Splits at the first delimiter only: "a=b=c" on '=' gives ("a", "b=c"), and a string without the
 * delimiter gives (itself, null).
 */
internal fun String.splitFirst(delimiter: Char): Pair<String, String?> {
  val index = indexOf(delimiter)
  if (index < 0) return this to null
  return substring(0, index) to substring(index + 1)
}

/**
 * Logs with logid fixed to "unavailable"; caller fields are added last, so a key such as "stage"
 * in fields replaces the default value.
 */
internal fun logLocalFailure(
  operation: String,
  stage: String,
  message: String,
  fields: Map<String, Any?>,
) {
  KmpALog.error(
    tag = "KMP.HtmlLinkPreview",
    operation = operation,
    fields = linkedMapOf<String, Any?>(
      "stage" to stage,
      "logid" to "unavailable",
      "error_message" to message,
    ).apply {
      putAll(fields)
    },
  )
}
