/*
 * Handles WebView requests on each given scheme by passing them to the session, and tracks the
 * load state of the main document. schemeConfig registers this handler for every scheme.
 * mainDocumentUrl starts at the initial URL and is replaced by updateMainDocumentUrl or by a
 * qualifying GET in handle. loadState starts as Loading and changes only when a response for the
 * main document comes back.
 */
package com.bytedance.trae.kmp.artifacts.html

import com.multiplatform.webview.request.WebViewSchemeConfig
import com.multiplatform.webview.request.WebViewSchemeHandler
import com.multiplatform.webview.request.WebViewSchemeRegistration
import com.multiplatform.webview.request.WebViewSchemeRequest
import com.multiplatform.webview.request.WebViewSchemeResponse

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RawHtmlPathDocumentHandler internal constructor(
    private val session: RawHtmlPathSession,
    initialDocumentUrl: String,
    schemes: List<String>,
    private val uiDispatcher: CoroutineDispatcher,
) : WebViewSchemeHandler {
    private val _loadState = MutableStateFlow(RawHtmlPathDocumentLoadState.Loading)
    var mainDocumentUrl: String = initialDocumentUrl
        private set
    val loadState: StateFlow<RawHtmlPathDocumentLoadState> = _loadState.asStateFlow()
    val schemeConfig = WebViewSchemeConfig(schemes.map { WebViewSchemeRegistration(it, handler = this) })

    fun updateMainDocumentUrl(url: String) {
        mainDocumentUrl = url
    }

    override suspend fun handle(request: WebViewSchemeRequest): WebViewSchemeResponse {
        // The main document URL is replaced before the fetch, so the session call and the check
        // below both see the new URL.
        if (request.method.equals("GET", ignoreCase = true) && isRawHtmlPathPreviewable(request.url, false)) {
            mainDocumentUrl = request.url
        }
        val response = session.fetch(request, mainDocumentUrl)
        // Only the main document's response changes the state, and other requests leave it as it
        // is.
        if (sameDocumentUrl(request.url, mainDocumentUrl)) {
            withContext(uiDispatcher) {
                // Any status outside 200..299, such as 304 or 404, gives Failed.
                _loadState.value = if (response.statusCode in 200..299) {
                    RawHtmlPathDocumentLoadState.Ready
                } else {
                    RawHtmlPathDocumentLoadState.Failed
                }
            }
        }
        // The response is returned whatever its status.
        return response
    }
}
