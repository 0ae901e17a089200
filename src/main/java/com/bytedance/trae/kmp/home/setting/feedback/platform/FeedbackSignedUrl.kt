/*
 * Moves a signed URL onto another origin while keeping its raw path, query and fragment, so the
 * signed parameters stay byte-for-byte the same. A null or blank base returns the URL unchanged.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import java.net.URI

internal fun rewriteFeedbackSignedUrlOrigin(
    originalUrl: String,
    replacementBaseUrl: String?,
): String {
    if (replacementBaseUrl.isNullOrBlank()) return originalUrl
    val originalUri = URI(originalUrl)
    val replacementUri = URI(replacementBaseUrl)
    val replacementOrigin = buildString {
        append(replacementUri.scheme)
        append("://")
        replacementUri.rawUserInfo?.let { append(it).append('@') }
        append(replacementUri.host)
        // URI reports -1 when there is no port, so a port is written only if the base names one.
        // Any path in the base is dropped.
        if (replacementUri.port >= 0) append(':').append(replacementUri.port)
    }
    return buildString {
        append(replacementOrigin)
        append(originalUri.rawPath.orEmpty())
        originalUri.rawQuery?.let { append('?').append(it) }
        originalUri.rawFragment?.let { append('#').append(it) }
    }
}
