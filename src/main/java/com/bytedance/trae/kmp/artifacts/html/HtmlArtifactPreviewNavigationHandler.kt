/*
 * Adapts a caller's decide lambda, which maps a navigation request to a decision, into the webview
 * library's WebViewNavigationHandler, visible only within this module.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.web.WebViewNavigationDecision
import com.multiplatform.webview.web.WebViewNavigationHandler
import com.multiplatform.webview.web.WebViewNavigationRequest

internal fun htmlArtifactPreviewNavigationHandler(
  decide: (WebViewNavigationRequest) -> WebViewNavigationDecision,
): WebViewNavigationHandler = WebViewNavigationHandler(decide)
