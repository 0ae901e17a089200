/*
 * Holds one HTML preview's URL, a title derived from that URL unless given, its source (Network by
 * default) and optional scheme and raw-path handlers.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.request.WebViewSchemeConfig

data class HtmlPreviewDocumentRequest(
    val url: String,
    val title: String = htmlPreviewDocumentTitle(url),
    val source: HtmlPreviewDocumentSource = HtmlPreviewDocumentSource.Network,
    val schemeConfig: WebViewSchemeConfig? = null,
    val rawPathDocumentHandler: RawHtmlPathDocumentHandler? = null,
)
