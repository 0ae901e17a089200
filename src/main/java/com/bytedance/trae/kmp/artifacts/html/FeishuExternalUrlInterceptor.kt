/*
 * Screens WebView URL requests: links using either of the two listed app schemes go to the host to
 * open externally and are blocked in the WebView, while all other requests load.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.host.KmpHostActions
import com.multiplatform.webview.request.RequestInterceptor
import com.multiplatform.webview.request.WebRequest
import com.multiplatform.webview.request.WebRequestInterceptResult
import com.multiplatform.webview.web.WebViewNavigator

internal object FeishuExternalUrlInterceptor : RequestInterceptor {
    override fun onInterceptUrlRequest(
        request: WebRequest,
        navigator: WebViewNavigator,
    ): WebRequestInterceptResult {
        // The scheme is the text before the first colon, lowercased so upper-case schemes match; a
        // URL with no colon gives an empty scheme and is allowed.
        val scheme = request.url.substringBefore(':', "").lowercase()
        return if (scheme == "lark" || scheme == "feishu") {
            KmpHostActions.openExternalUrl(request.url)
            WebRequestInterceptResult.Reject
        } else {
            WebRequestInterceptResult.Allow
        }
    }
}
