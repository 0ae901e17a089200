package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.web.WebViewNavigationRequest
import java.util.Locale

/**
 * Determines whether a WebView navigation should be opened as a nested document sheet.
 *
 * Non-GET requests, redirects, and internal/custom schemes are not opened as sheets.
 *
 * @receiver WebView navigation request emitted by the active document page.
 * @return `true` when the target is a plain GET navigation that should push a child document sheet.
 */
internal fun WebViewNavigationRequest.isSheetDocumentNavigation(): Boolean {
    // The method is compared case-insensitively. A POST or a redirect stays in the current sheet.
    if (!method.equals("GET", ignoreCase = true) || isRedirect) {
        return false
    }
    // The scheme is the text before the first colon, lowercased with Locale.ROOT so the device
    // locale can't change matching. A URL with no colon is compared whole and opens a sheet.
    return when (url.substringBefore(':').lowercase(Locale.ROOT)) {
        "blob", "data", "javascript", "about", "feishu", "lark", "intent", "mailto", "tel" -> false
        else -> true
    }
}

/** Removes the `#fragment` part of a URL. */
internal fun String.withoutFragment(): String = substringBefore('#')

/**
 * Decides whether a nested document sheet should be opened for the given source page.
 *
 * @param fromPage Optional source page label.
 * @return `false` only for the `lark` and `feishu` source labels, otherwise `true`.
 */
fun shouldOpenHtmlPreviewDocumentSheet(fromPage: String?): Boolean {
    // A null source label opens the sheet. Matching ignores case.
    return when (fromPage?.lowercase(Locale.ROOT)) {
        "lark", "feishu" -> false
        else -> true
    }
}
