/*
 * Closed set of outcomes when resolving an HTML artifact preview link, so `when` checks must
 * handle all three.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactLinkPreviewResolveResult {
    data class Success(
        val url: String,
        val title: String? = null,
    ) : HtmlArtifactLinkPreviewResolveResult

    /**
     * Keeps an optional title but carries no URL.
     */
    data class ServiceNotRunning(
        val title: String? = null,
    ) : HtmlArtifactLinkPreviewResolveResult

    /**
     * Holds no data.
     */
    data object NetworkError : HtmlArtifactLinkPreviewResolveResult
}
