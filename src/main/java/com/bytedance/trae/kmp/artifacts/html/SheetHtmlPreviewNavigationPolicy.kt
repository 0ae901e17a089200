/*
 * Decides WebView navigations: it reports every requested URL, and loads new-window requests that
 * pass isSheetDocumentNavigation in the current WebView instead.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.web.WebViewNavigationDecision
import com.multiplatform.webview.web.WebViewNavigationDestination
import com.multiplatform.webview.web.WebViewNavigationRequest

internal class SheetHtmlPreviewNavigationPolicy(
    private val onTopLevelNavigation: (String) -> Unit = {},
    private val loadInCurrentWebView: (String) -> Unit
) {
    fun decide(request: WebViewNavigationRequest): WebViewNavigationDecision {
        // This runs before any check, so the callback sees allowed and cancelled requests alike.
        onTopLevelNavigation(request.url)
        if (request.destination == WebViewNavigationDestination.NewWindow && request.isSheetDocumentNavigation()) {
            loadInCurrentWebView(request.url)
            return WebViewNavigationDecision.Cancel
        }
        return WebViewNavigationDecision.Allow
    }
}
