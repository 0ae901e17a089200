/*
 * Support functions for opening local HTML through a WebView scheme. logicalPath turns preview
 * URLs and Windows drive URLs into the local path they name, and isRawHtmlPathPreviewable builds
 * on it. contentTypeParts and safeResponseHeaders shape WebViewSchemeResponse replies. The log
 * helpers share the open request's fields. Scheme and extension checks go through lowercaseAscii,
 * so letter case in a URL never changes a decision.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactLocator
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.multiplatform.webview.request.WebViewSchemeRequest
import com.multiplatform.webview.request.WebViewSchemeResponse
import kotlinx.serialization.json.Json

/** How a raw path is opened: as an old generated package, as raw HTML through the hub, or as a plain file. */
enum class RawHtmlPathRoute {
    LegacyPackage,
    RawHtml,
    RegularFile,
}

/** Defaults are written, so the hub always sees download_type. */
internal val rawHtmlJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * This must stay lowercase, because logicalPath compares it with a lowercased scheme.
 */
private const val PREVIEW_SCHEME = "trae-preview"

/** Windows paths ("C:/site/index.html") reach the WebView as URLs whose scheme is the drive letter. */
internal fun configuredHtmlPreviewWindowsDriveSchemes(): List<String> = ('a'..'z').map(Char::toString)

/**
 * Only A–Z are shifted; every other character, including non-ASCII letters, passes through
 * unchanged.
 */
internal fun String.lowercaseAscii(): String = map { if (it in 'A'..'Z') it + ('a' - 'A') else it }.joinToString("")

internal fun canonicalLocalPath(path: String): String = ArtifactLocator.canonicalLocalFilePath(path)

/** Percent-encodes each path segment; '/' separators stay. */
internal fun encodeUriPath(path: String): String = path.split('/').joinToString("/") { segment ->
    java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
}

/**
 * The local path a preview URL names: "trae-preview://a/b.html?x" gives "a/b.html" (decoded), a
 * drive URL "c:/a/b.html" gives itself; other schemes name none.
 */
internal fun logicalPath(url: String): String? {
    // The fragment is cut before the query, so "a.html#x?y" and "a.html?y#x" both reduce to
    // "a.html".
    val withoutQuery = url.substringBefore('#').substringBefore('?')
    val scheme = withoutQuery.substringBefore(':', "").lowercaseAscii()
    return when {
        scheme == PREVIEW_SCHEME -> java.net.URLDecoder.decode(
            withoutQuery.substringAfter("://").replace("+", "%2B"),
            "UTF-8",
        )
        // Only a single letter qualifies, so "https:" never matches here, and the drive path keeps
        // its original case.
        scheme.length == 1 && scheme in configuredHtmlPreviewWindowsDriveSchemes() -> withoutQuery
        else -> null
    }
}

/** Whether [url] names an HTML document (".html"/".htm"); a path without extension counts when [allowExtensionless]. */
internal fun isRawHtmlPathPreviewable(url: String, allowExtensionless: Boolean): Boolean {
    val name = (logicalPath(url) ?: return false).substringAfterLast('/')
    // Only the last segment is searched for a dot, so "v1.2/readme" has no extension.
    val extension = name.substringAfterLast('.', "").lowercaseAscii()
    return extension == "html" || extension == "htm" || (allowExtensionless && extension.isEmpty())
}

/** Two URLs name the same document when they differ at most in their fragment. */
internal fun sameDocumentUrl(first: String, second: String): Boolean =
    first.substringBefore('#') == second.substringBefore('#')

/**
 * The match ignores case. When several keys differ only in case, the first in iteration order
 * wins; no match gives null.
 */
internal fun header(headers: Map<String, String>, name: String): String? =
    headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

/** The MIME type and charset of a reply: from its content type, else guessed from the path's extension. */
internal fun contentTypeParts(contentType: String?, path: String): Pair<String, String?> {
    // A null content type counts as empty, which leaves the MIME type to the path's extension.
    val parts = contentType.orEmpty().split(';').map(String::trim)
    val mimeType = parts.firstOrNull()?.takeIf(String::isNotEmpty)
        ?: when (path.substringAfterLast('.', "").lowercaseAscii()) {
            "html", "htm" -> "text/html"
            "css" -> "text/css"
            "js", "mjs" -> "text/javascript"
            "json" -> "application/json"
            "svg" -> "image/svg+xml"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "application/octet-stream"
        }
    // Only the parameters after the type are searched, and surrounding quotes are dropped:
    // text/html; Charset="ISO-8859-1" gives ISO-8859-1.
    val charset = parts.drop(1).firstOrNull { it.startsWith("charset=", ignoreCase = true) }
        ?.substringAfter('=')?.trim('"')
    // Text types without a charset get utf-8. Example: no header with "app.js" gives
    // ("text/javascript", "utf-8"), while "logo.png" gives ("image/png", null).
    return mimeType to (charset ?: if (mimeType.startsWith("text/")) "utf-8" else null)
}

/** Headers the WebView may be given: not the ones that describe the hub's own transfer or set its cookies. */
internal fun safeResponseHeaders(headers: Map<String, String>): Map<String, String> =
    headers.filterKeys { name ->
        name.lowercase() !in setOf("content-type", "content-length", "content-encoding", "transfer-encoding", "connection", "set-cookie")
    }

internal fun response(
    status: Int,
    mimeType: String,
    body: ByteArray,
    contentEncoding: String? = null,
    headers: Map<String, String> = emptyMap(),
): WebViewSchemeResponse = WebViewSchemeResponse(status, mimeType, body, contentEncoding, headers)

/**
 * source is the enum constant's name in lowercase.
 */
internal fun logFields(request: RawHtmlPathOpenRequest): Map<String, Any?> = mapOf(
    "source" to request.source.name.lowercase(),
    "conversation_id" to request.conversationId,
    "cli_conversation_id" to request.cliConversationId,
    "message_id" to request.messageId,
    "entry" to request.entry,
)

/**
 * The resource fields are added after the request's fields, so they win on a key clash.
 */
internal fun resourceLogFields(
    session: RawHtmlPathSession,
    request: WebViewSchemeRequest,
    mainDocumentUrl: String,
    method: String,
): Map<String, Any?> = logFields(session.request) + mapOf(
    "method" to method,
    "scheme" to request.url.substringBefore(':').lowercaseAscii(),
    "is_main_document" to sameDocumentUrl(request.url, mainDocumentUrl),
)

/**
 * The error type is the exception's class name, else "HttpFailure", and the message falls back to
 * the status message. Success codes are comma-joined, so {0, 200} is logged as "0,200".
 */
internal fun <T> logRawHtmlFailure(
    result: KmpHttpResult<T>,
    operation: String,
    endpoint: String,
    successCodes: Set<Long>,
    fields: Map<String, Any?>,
) {
    KmpALog.httpFailure(
        tag = "KMP.RawHtmlPath",
        operation = operation,
        endpoint = endpoint,
        statusCode = result.statusCode,
        headers = result.headers,
        errorType = result.error?.let { it::class.simpleName } ?: "HttpFailure",
        errorMessage = result.error?.message ?: result.statusMessage,
        fields = fields + ("success_codes" to successCodes.joinToString(",")),
    )
}
