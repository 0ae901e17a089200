// Stand-in for compose-webview-multiplatform (io.github.kevinnzou, not served here): a navigation the web view is about to
// make, the handler that decides on it, and its decision.
package com.multiplatform.webview.web

enum class WebViewNavigationDestination { CurrentMainFrame, NewWindow }

enum class WebViewNavigationDecision { Allow, Cancel }

class WebViewNavigationRequest(
    val url: String,
    val method: String = "GET",
    val isRedirect: Boolean = false,
    val destination: WebViewNavigationDestination = WebViewNavigationDestination.CurrentMainFrame,
)

class WebViewNavigationHandler(private val decide: (WebViewNavigationRequest) -> WebViewNavigationDecision) {
    fun decide(request: WebViewNavigationRequest): WebViewNavigationDecision = decide.invoke(request)
}
