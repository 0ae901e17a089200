/*
 * Maps an HTML artifact open request to the share target, export request and tracking type used
 * elsewhere, and classifies and logs failed share HTTP calls. The export helpers switch on the
 * bundle MIME type: bundles export as application/zip with .zip names, and anything else exports
 * as text/html. failureReason treats a call as successful only with a 2xx status, no error and a
 * business code in the given set. Otherwise it parses a hub error code from the business message
 * to tell a device-offline failure from a generic one. logShareFailure and logFields feed the
 * shared business-failure logger under one tag.
 */
@file:JvmName("HtmlArtifactShareRepositoryKt")

package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.bytedance.trae.kmp.settings.KmpFeatureCapabilities
import com.bytedance.trae.kmp.settings.KmpFeatureCapability

internal const val HTML_ARTIFACT_SHARE_LOG_TAG = "KMP.HtmlArtifactShare"

/**
 * Hub error code that failureReason maps to DeviceOffline; any other code, or no code at all,
 * becomes Generic.
 */
private const val DEVICE_OFFLINE_CODE = 2900101L

/**
 * Remote and Local sources map one to one, and the shared path is shareArtifactPath unless that is
 * null or blank, in which case artifactPath is used.
 */
fun HtmlArtifactOpenRequest.toShareTarget(): HtmlArtifactShareTarget =
    HtmlArtifactShareTarget(
        source = when (source) {
            ArtifactSource.Remote -> HtmlArtifactShareSource.Remote
            ArtifactSource.Local -> HtmlArtifactShareSource.Local
        },
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        artifactPath = shareArtifactPath?.takeIf { it.isNotBlank() } ?: artifactPath,
        title = title
    )

/**
 * Sharing needs both the request's own flag and the HtmlShare feature capability to be on.
 */
fun HtmlArtifactOpenRequest.isShareEnabledByCapability(): Boolean =
    shareEnabled && KmpFeatureCapabilities.isEnabled(KmpFeatureCapability.HtmlShare)

/**
 * sourceUri defaults to empty, and the file name, MIME type and save path are derived from
 * artifactPath and mimeType by the helpers below; the other fields are copied across unchanged.
 */
fun HtmlArtifactOpenRequest.toExportRequest(sourceUri: String = ""): HtmlArtifactExportRequest =
    HtmlArtifactExportRequest(
        sourceUri = sourceUri,
        fileName = toDownloadFileName(),
        mimeType = exportMimeType(),
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        cliType = cliType,
        artifactPath = artifactPath,
        savePath = toDownloadSavePath(),
        messageId = messageId,
        modifiedAtMillis = modifiedAtMillis
    )

/**
 * An explicit artifactType wins; otherwise HTML and bundle MIME types report "html", and any other
 * type reports its subtype, e.g. "image/png" gives "png", or the whole mimeType when that part is
 * blank.
 */
fun HtmlArtifactOpenRequest.toTrackingArtifactType(): String =
    artifactType ?: when {
        mimeType.equals(HTML_ARTIFACT_MIME_TYPE, ignoreCase = true) ||
            mimeType.equals(HTML_ARTIFACT_BUNDLE_MIME_TYPE, ignoreCase = true) -> "html"

        else -> mimeType.substringAfterLast('/').ifBlank { mimeType }
    }

// Returns null when the request succeeded, otherwise the reason derived from the hub error code.
internal fun <T> KmpHttpResult<KmpBusinessResponse<T>>.failureReason(
    successCodes: Set<Long>
): HtmlArtifactShareFailureReason? {
    // data?.code in successCodes is false when data is null, so a 2xx response with no body still
    // counts as a failure.
    if (statusCode in 200..299 && error == null && data?.code in successCodes) return null
    // Group 1 of the first regex match is parsed; a missing message, no match, or a number too
    // large for Long leaves code null, which maps to Generic.
    val code = HUB_ERROR_CODE_REGEX
        .find(data?.businessMessage.orEmpty())
        ?.groupValues
        ?.getOrNull(1)
        ?.toLongOrNull()
    return if (code == DEVICE_OFFLINE_CODE) {
        HtmlArtifactShareFailureReason.DeviceOffline
    } else {
        HtmlArtifactShareFailureReason.Generic
    }
}

/**
 * Logs through logBusinessFailure under the share tag, treating any 2xx HTTP status as expected;
 * fields can come from logFields.
 */
internal fun <T : Any> KmpHttpResult<KmpBusinessResponse<T>>.logShareFailure(
    operation: String,
    endpoint: String,
    successCodes: Set<Long>,
    fields: Map<String, Any?>
) {
    logBusinessFailure(
        tag = HTML_ARTIFACT_SHARE_LOG_TAG,
        operation = operation,
        endpoint = endpoint,
        successCodes = successCodes,
        expectedHttpCodes = (200..299).toSet(),
        fields = fields
    )
}

/**
 * Uses snake_case keys for the log; the target's title is left out.
 */
internal fun HtmlArtifactShareTarget.logFields(): Map<String, Any?> =
    mapOf(
        "source" to source.name,
        "conversation_id" to conversationId,
        "cli_conversation_id" to cliConversationId,
        "artifact_path" to artifactPath
    )

/**
 * Bundles export as zip archives, and every other MIME type, including unknown ones, exports as
 * text/html.
 */
private fun HtmlArtifactOpenRequest.exportMimeType(): String =
    when {
        mimeType.equals(HTML_ARTIFACT_BUNDLE_MIME_TYPE, ignoreCase = true) -> "application/zip"
        else -> HTML_ARTIFACT_MIME_TYPE
    }

/**
 * Takes the segment after the last slash of either kind, e.g. "dir\page.html" gives "page.html",
 * and falls back to "artifact" when that segment is blank, such as for a path ending in a
 * separator.
 */
private fun HtmlArtifactOpenRequest.toDownloadFileName(): String {
    val fileName = artifactPath.substringAfterLast('/').substringAfterLast('\\').ifBlank { "artifact" }
    return when {
        mimeType.equals(HTML_ARTIFACT_BUNDLE_MIME_TYPE, ignoreCase = true) -> fileName.toZipFileName()
        else -> fileName
    }
}

private fun HtmlArtifactOpenRequest.toDownloadSavePath(): String {
    // Backslashes become forward slashes so the save path uses one separator; bundles get a .zip
    // ending, as the file name does.
    val normalizedPath = artifactPath.replace('\\', '/')
    return when {
        mimeType.equals(HTML_ARTIFACT_BUNDLE_MIME_TYPE, ignoreCase = true) -> normalizedPath.toZipFileName()
        else -> normalizedPath
    }
}

private const val HTML_ARTIFACT_MIME_TYPE = "text/html"

private const val HTML_ARTIFACT_BUNDLE_MIME_TYPE = "application/x-generated-by-trae-html-bundle"

/**
 * The suffix checks ignore case, so e.g. "site.HTM" becomes "site.zip", an existing .zip is kept,
 * and "site" becomes "site.zip".
 */
private fun String.toZipFileName(): String {
    return when {
        endsWith(".html", ignoreCase = true) -> dropLast(5) + ".zip"
        endsWith(".htm", ignoreCase = true) -> dropLast(4) + ".zip"
        endsWith(".zip", ignoreCase = true) -> this
        else -> "$this.zip"
    }
}

// Captures the numeric code from business messages such as "hub error: code=<digits>".
private val HUB_ERROR_CODE_REGEX =
    Regex("""hub error:\s*code\s*=\s*([0-9]+)(?:[^0-9]|$)""", RegexOption.IGNORE_CASE)
