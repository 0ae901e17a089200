/*
 * Supplies one lazily built shared RawHtmlPathRepository, and rebuilds sessions from a saved open
 * request; both use the shared Android HTTP client.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactLocator
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory

object AndroidRawHtmlPathRepositoryProvider {

    val repository: RawHtmlPathRepository by lazy {
        RawHtmlPathRepository(httpClient = AndroidKmpHttpClientFactory.get())
    }

    internal fun restoreSession(request: RawHtmlPathOpenRequest): RawHtmlPathSession {
        return RawHtmlPathSession(
            request = request,
            target = RawHtmlPathTarget.Hub(
                mainPath = ArtifactLocator.canonicalLocalFilePath(request.path)
            ),
            httpClient = AndroidKmpHttpClientFactory.get()
        )
    }
}
