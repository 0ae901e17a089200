// Stand-in for compose-webview-multiplatform (io.github.kevinnzou, not served here): a URL request the page makes,
// an interceptor's answer to it, and the interceptor.
package com.multiplatform.webview.request

import com.multiplatform.webview.web.WebViewNavigator

data class WebRequest(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val isForMainFrame: Boolean = false,
    val isRedirect: Boolean = false,
    val method: String = "GET",
)

/**
 * The library also has Modify, which loads a changed request instead.
 */
sealed class WebRequestInterceptResult {
    data object Allow : WebRequestInterceptResult()
    data object Reject : WebRequestInterceptResult()
}

interface RequestInterceptor {
    fun onInterceptUrlRequest(request: WebRequest, navigator: WebViewNavigator): WebRequestInterceptResult
}
