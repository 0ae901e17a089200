// Stand-in for compose-webview-multiplatform (io.github.kevinnzou, not served here): custom URL schemes a web view answers
// from app code: the request the page made, the handler and its response, and the registrations.
package com.multiplatform.webview.request

class WebViewSchemeRequest(
    val url: String,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
)

class WebViewSchemeResponse(
    val statusCode: Int,
    val mimeType: String,
    val body: ByteArray,
    val contentEncoding: String? = null,
    val headers: Map<String, String> = emptyMap(),
)

interface WebViewSchemeHandler {
    suspend fun handle(request: WebViewSchemeRequest): WebViewSchemeResponse
}

class WebViewSchemeRegistration(
    val scheme: String,
    val handler: WebViewSchemeHandler,
)

class WebViewSchemeConfig(val registrations: List<WebViewSchemeRegistration>)
