/*
 * Decides whether a web view may follow each navigation request, reporting current-main-frame
 * navigations through onTopLevelNavigation. Once markInitialDocumentLoaded has been called, sheet
 * navigations to a different document go to onOpenDocument and are cancelled. URLs are compared
 * after withoutFragment is applied to both.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.web.WebViewNavigationDecision
import com.multiplatform.webview.web.WebViewNavigationDestination
import com.multiplatform.webview.web.WebViewNavigationRequest

class ParentHtmlPreviewNavigationPolicy(
    initialUrl: String,
    private val onTopLevelNavigation: (String) -> Unit = {},
    private val onOpenDocument: (String) -> Unit
) {

    private val initialDocument = initialUrl.withoutFragment()
    // This stays false until markInitialDocumentLoaded is called, so earlier sheet navigations
    // fall through to the general rule below.
    private var initialDocumentLoaded = false

    fun markInitialDocumentLoaded() {
        initialDocumentLoaded = true
    }

    fun decide(request: WebViewNavigationRequest): WebViewNavigationDecision {
        // Once the initial document is shown, sheet navigations to another document are handed off instead of loaded here.
        if (initialDocumentLoaded && request.isSheetDocumentNavigation()) {
            // A URL matching the initial document stays in this view and is reported as a
            // top-level navigation.
            return if (request.url.withoutFragment() == initialDocument) {
                onTopLevelNavigation(request.url)
                WebViewNavigationDecision.Allow
            } else {
                onOpenDocument(request.url)
                WebViewNavigationDecision.Cancel
            }
        }
        // Other navigations are always allowed, and only those in the current main frame are
        // reported.
        if (request.destination == WebViewNavigationDestination.CurrentMainFrame) {
            onTopLevelNavigation(request.url)
        }
        return WebViewNavigationDecision.Allow
    }
}
