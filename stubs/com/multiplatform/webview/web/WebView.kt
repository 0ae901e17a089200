// Stand-in for compose-webview-multiplatform (io.github.kevinnzou, not served here): the WebView composable over
// Android's android.webkit.WebView, its state (content, loading, title, errors, settings) and navigator.
package com.multiplatform.webview.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.multiplatform.webview.request.WebViewSchemeConfig
import com.multiplatform.webview.request.WebViewSchemeRequest
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

sealed class WebContent {
    data class Url(val url: String, val additionalHttpHeaders: Map<String, String> = emptyMap()) : WebContent()

    data class Data(val data: String, val baseUrl: String? = null, val mimeType: String? = null) : WebContent()

    data class File(val fileName: String, val readType: WebViewFileReadType) : WebContent()

    /** Nothing is loaded from the state; the navigator drives the page. */
    data object NavigatorOnly : WebContent()
}

enum class WebViewFileReadType { ASSET_RESOURCES, COMPOSE_RESOURCE_FILES }

class WebViewError(val code: Int, val description: String, val isFromMainFrame: Boolean)

sealed class LoadingState {
    data object Initializing : LoadingState()
    data class Loading(val progress: Float) : LoadingState()
    data object Finished : LoadingState()
}

class PlatformWebSettings {
    class AndroidWebSettings {
        var domStorageEnabled: Boolean = false
        var allowFileAccess: Boolean = false
    }

    class IOSWebSettings {
        var backgroundColor: Color? = null
        var underPageBackgroundColor: Color? = null
    }
}

class WebSettings {
    var isJavaScriptEnabled: Boolean = true
    var allowFileAccessFromFileURLs: Boolean = false
    var backgroundColor: Color = Color.Transparent
    val androidWebSettings = PlatformWebSettings.AndroidWebSettings()
    val iOSWebSettings = PlatformWebSettings.IOSWebSettings()
}

class WebViewState(webContent: WebContent) {
    var content: WebContent by mutableStateOf(webContent)
    var lastLoadedUrl: String? by mutableStateOf(null)
        internal set
    var loadingState: LoadingState by mutableStateOf(LoadingState.Initializing)
        internal set
    val isLoading: Boolean get() = loadingState !is LoadingState.Finished
    var pageTitle: String? by mutableStateOf(null)
        internal set
    /** Errors of the page now loading; cleared when the next page starts. */
    val errorsForCurrentRequest = mutableStateListOf<WebViewError>()
    val webSettings = WebSettings()
    var webView: android.webkit.WebView? by mutableStateOf(null)
        internal set
}

@Composable
fun rememberWebViewState(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()): WebViewState =
    remember { WebViewState(WebContent.Url(url, additionalHttpHeaders)) }.apply {
        content = WebContent.Url(url, additionalHttpHeaders)
    }

@Composable
fun rememberWebViewStateWithHTMLData(data: String, baseUrl: String? = null): WebViewState =
    remember { WebViewState(WebContent.Data(data, baseUrl)) }.apply {
        content = WebContent.Data(data, baseUrl)
    }

/**
 * Unlike the library's navigator, this one takes no request interceptor and cannot go forward,
 * stop loading or evaluate JavaScript.
 */
class WebViewNavigator(private val coroutineScope: CoroutineScope) {
    private sealed interface Event {
        data class LoadUrl(val url: String) : Event
        data class LoadHtmlFile(val fileName: String, val readType: WebViewFileReadType) : Event
        data object Reload : Event
        data object Back : Event
    }

    // The last event is kept for the WebView that collects next: a load asked for before the view exists, or
    // again by a view rebuilt in its place.
    private val events = MutableSharedFlow<Event>(replay = 1, extraBufferCapacity = 16)
    var canGoBack: Boolean by mutableStateOf(false)
        internal set

    fun loadUrl(url: String) {
        coroutineScope.launch { events.emit(Event.LoadUrl(url)) }
    }

    fun loadHtmlFile(fileName: String, readType: WebViewFileReadType = WebViewFileReadType.ASSET_RESOURCES) {
        coroutineScope.launch { events.emit(Event.LoadHtmlFile(fileName, readType)) }
    }

    fun reload() {
        coroutineScope.launch { events.emit(Event.Reload) }
    }

    fun navigateBack() {
        coroutineScope.launch { events.emit(Event.Back) }
    }

    internal suspend fun handleNavigationEvents(webView: android.webkit.WebView) {
        events.collect { event ->
            when (event) {
                is Event.LoadUrl -> webView.loadUrl(event.url)
                is Event.LoadHtmlFile -> webView.loadUrl(fileUrl(event.fileName, event.readType))
                Event.Reload -> webView.reload()
                Event.Back -> webView.goBack()
            }
        }
    }
}

@Composable
fun rememberWebViewNavigator(): WebViewNavigator {
    val scope = rememberCoroutineScope()
    return remember(scope) { WebViewNavigator(scope) }
}

class WebViewFactoryParam(val context: Context)

private fun fileUrl(fileName: String, readType: WebViewFileReadType): String = when {
    fileName.contains("://") || fileName.startsWith("file:") -> fileName
    readType == WebViewFileReadType.ASSET_RESOURCES -> "file:///android_asset/$fileName"
    else -> "file:///android_asset/composeResources/$fileName"
}

/**
 * Shows [state]'s content in a platform WebView. A [navigationHandler] decides on each navigation
 * the page makes; requests of a scheme that [schemeConfig] registers are answered by its handler.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    captureBackPresses: Boolean = true,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    schemeConfig: WebViewSchemeConfig? = null,
    navigationHandler: WebViewNavigationHandler? = null,
    onSchemeSetupFailed: (Throwable) -> Unit = {},
    factory: ((WebViewFactoryParam) -> android.webkit.WebView)? = null,
) {
    val webView = state.webView
    BackHandler(captureBackPresses && navigator.canGoBack) {
        webView?.goBack()
    }
    LaunchedEffect(webView, navigator) {
        webView?.let { navigator.handleNavigationEvents(it) }
    }
    LaunchedEffect(webView, state.content) {
        val view = webView ?: return@LaunchedEffect
        when (val content = state.content) {
            is WebContent.Url -> view.loadUrl(content.url, content.additionalHttpHeaders)
            is WebContent.Data -> view.loadDataWithBaseURL(content.baseUrl, content.data, content.mimeType ?: "text/html", "utf-8", null)
            is WebContent.File -> view.loadUrl(fileUrl(content.fileName, content.readType))
            WebContent.NavigatorOnly -> Unit
        }
    }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            (factory?.invoke(WebViewFactoryParam(context)) ?: android.webkit.WebView(context)).apply {
                webViewClient = StateWebViewClient(state, navigator, schemeConfig, navigationHandler, onSchemeSetupFailed)
                webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: android.webkit.WebView, title: String?) {
                        state.pageTitle = title
                    }

                    override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
                        if (state.loadingState !is LoadingState.Finished) {
                            state.loadingState = LoadingState.Loading(newProgress / 100f)
                        }
                    }
                }
                state.webView = this
            }
        },
        update = { view ->
            val settings = state.webSettings
            view.settings.javaScriptEnabled = settings.isJavaScriptEnabled
            view.settings.domStorageEnabled = settings.androidWebSettings.domStorageEnabled
            view.settings.allowFileAccess = settings.androidWebSettings.allowFileAccess
            @Suppress("DEPRECATION")
            view.settings.allowFileAccessFromFileURLs = settings.allowFileAccessFromFileURLs
            view.setBackgroundColor(settings.backgroundColor.toArgb())
        },
        onRelease = { view ->
            if (state.webView === view) state.webView = null
            view.destroy()
        },
    )
}

private class StateWebViewClient(
    private val state: WebViewState,
    private val navigator: WebViewNavigator,
    private val schemeConfig: WebViewSchemeConfig?,
    private val navigationHandler: WebViewNavigationHandler?,
    private val onSchemeSetupFailed: (Throwable) -> Unit,
) : WebViewClient() {
    override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
        state.loadingState = LoadingState.Loading(0f)
        state.errorsForCurrentRequest.clear()
        state.lastLoadedUrl = url
    }

    override fun onPageFinished(view: android.webkit.WebView, url: String?) {
        state.loadingState = LoadingState.Finished
        state.lastLoadedUrl = url
        navigator.canGoBack = view.canGoBack()
    }

    override fun onReceivedError(view: android.webkit.WebView, request: WebResourceRequest, error: WebResourceError) {
        state.errorsForCurrentRequest.add(WebViewError(error.errorCode, error.description.toString(), request.isForMainFrame))
    }

    override fun shouldOverrideUrlLoading(view: android.webkit.WebView, request: WebResourceRequest): Boolean {
        val handler = navigationHandler ?: return false
        val navigation = WebViewNavigationRequest(
            url = request.url.toString(),
            method = request.method ?: "GET",
            isRedirect = request.isRedirect,
            destination = if (request.isForMainFrame) {
                WebViewNavigationDestination.CurrentMainFrame
            } else {
                WebViewNavigationDestination.NewWindow
            },
        )
        return handler.decide(navigation) == WebViewNavigationDecision.Cancel
    }

    override fun shouldInterceptRequest(view: android.webkit.WebView, request: WebResourceRequest): WebResourceResponse? {
        val scheme = request.url.scheme?.lowercase() ?: return null
        val registration = schemeConfig?.registrations?.firstOrNull { it.scheme.lowercase() == scheme } ?: return null
        return try {
            val response = runBlocking {
                registration.handler.handle(
                    WebViewSchemeRequest(request.url.toString(), request.method ?: "GET", request.requestHeaders.orEmpty()),
                )
            }
            WebResourceResponse(
                response.mimeType,
                response.contentEncoding,
                response.statusCode,
                if (response.statusCode in 200..299) "OK" else "Error",
                response.headers,
                ByteArrayInputStream(response.body),
            )
        } catch (error: Throwable) {
            onSchemeSetupFailed(error)
            null
        }
    }
}
