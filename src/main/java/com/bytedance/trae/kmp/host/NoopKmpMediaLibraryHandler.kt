/*
 * Answers every save request with a failed result carrying a fixed not-configured message,
 * ignoring the URI, display name and MIME type.
 */
package com.bytedance.trae.kmp.host

internal object NoopKmpMediaLibraryHandler : KmpMediaLibraryHandler {
    override suspend fun saveLocalFile(
        localUri: String?,
        displayName: String?,
        mimeType: String?,
    ): KmpMediaLibrarySaveResult =
        KmpMediaLibrarySaveResult(
            isSuccess = false,
            errorMessage = "Media library handler is not configured",
        )
}
