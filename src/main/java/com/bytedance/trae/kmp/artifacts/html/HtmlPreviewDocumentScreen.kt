/*
 * Shows an HTML document preview in a multiplatform WebView and lays a loading indicator or a
 * failure panel with a reload action over it, or nothing once the page is ready. Most state is
 * remembered per request URL, so a new URL resets the retry generation, the scheme-failure flag,
 * the WebView state and readiness. The controller is attached to the navigator after each
 * composition and detached when the navigator leaves. It is also told of URL changes and handles
 * reloads and the link menu. Pure helpers at the end work out the load state from errors and
 * readiness, and derive a title from a URL.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_load_failed
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_reload
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import com.multiplatform.webview.web.WebContent
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewError
import com.multiplatform.webview.web.WebViewFileReadType
import com.multiplatform.webview.web.WebViewNavigationHandler
import com.multiplatform.webview.web.WebViewState
import com.multiplatform.webview.web.rememberWebViewNavigator

/**
 * Test tags let UI tests find the WebView, the error panel and the reload button.
 */
internal const val HTML_PREVIEW_DOCUMENT_WEBVIEW_TAG = "cmp_html_preview_document_webview"

internal const val HTML_PREVIEW_DOCUMENT_ERROR_TAG = "cmp_html_preview_document_error"

internal const val HTML_PREVIEW_DOCUMENT_RELOAD_TAG = "cmp_html_preview_document_reload"

@Composable
internal fun HtmlPreviewDocumentScreen(
    request: HtmlPreviewDocumentRequest,
    controller: HtmlPreviewDocumentController,
    onPageTitleChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val requestId = request.url
    // Increasing this value changes the key around the scheme-configured WebView, which throws
    // that WebView away and builds it again.
    val schemeRetryGeneration = remember(requestId) { mutableStateOf(0) }
    // Set only by onSchemeSetupFailed. While true, it forces the Failed state whatever the page
    // itself reports.
    val schemeRequestFailed = remember(requestId) { mutableStateOf(false) }
    // NavigatorOnly leaves loading to the navigator calls below, so the state holds no initial
    // content of its own.
    val webViewState =
        remember(requestId) { WebViewState(WebContent.NavigatorOnly) }
    // This navigator is not keyed by the request, so it and its attach/detach pairing outlive URL
    // changes.
    val webViewNavigator = rememberWebViewNavigator()
    // Runs again when the URL, source or navigator changes. Only BundleFile requests with a
    // "file:" URL are read from Compose resource files. Everything else, including "file:" URLs
    // from other sources, goes through loadUrl.
    LaunchedEffect(requestId, request.source, webViewNavigator) {
        if (
            request.source == HtmlPreviewDocumentSource.BundleFile &&
            request.url.startsWith("file:")
        ) {
            webViewNavigator.loadHtmlFile(
                request.url,
                WebViewFileReadType.COMPOSE_RESOURCE_FILES,
            )
        } else {
            webViewNavigator.loadUrl(request.url)
        }
    }
    // The policy is rebuilt whenever one of its captured inputs changes, so its callbacks never
    // use a stale source or handler.
    val navigationPolicy = remember(
        webViewState,
        webViewNavigator,
        request.source,
        request.rawPathDocumentHandler,
    ) {
        // When rawPathDocumentHandler is null, top-level navigations are not forwarded anywhere.
        // In-WebView loads use the same bundle-file test as the initial load, but for files they
        // set the state content instead of calling the navigator.
        SheetHtmlPreviewNavigationPolicy(
            onTopLevelNavigation = { url ->
                request.rawPathDocumentHandler?.updateMainDocumentUrl(url)
            },
            loadInCurrentWebView = { url ->
                if (
                    request.source == HtmlPreviewDocumentSource.BundleFile &&
                    url.startsWith("file:")
                ) {
                    webViewState.content = WebContent.File(
                        url,
                        WebViewFileReadType.COMPOSE_RESOURCE_FILES,
                    )
                } else {
                    webViewNavigator.loadUrl(url)
                }
            },
        )
    }
    val documentController = controller
    // SideEffect runs after every successful composition, so attach is repeated on each
    // recomposition. Detach runs only when the navigator changes or the screen leaves composition.
    SideEffect { documentController.attach(webViewNavigator) }
    DisposableEffect(webViewNavigator) {
        onDispose { documentController.detach(webViewNavigator) }
    }
    // These settings are applied again on every composition. File access is turned on only for
    // BundleFile sources.
    webViewState.webSettings.apply {
        isJavaScriptEnabled = true
        androidWebSettings.domStorageEnabled = true
        allowFileAccessFromFileURLs =
            request.source == HtmlPreviewDocumentSource.BundleFile
        androidWebSettings.allowFileAccess =
            request.source == HtmlPreviewDocumentSource.BundleFile
        backgroundColor = TraeTheme.colors.bgBgBaseDefault
        iOSWebSettings.backgroundColor =
            TraeTheme.colors.bgBgBaseDefault
        iOSWebSettings.underPageBackgroundColor =
            TraeTheme.colors.bgBgBaseDefault
    }
    ObserveHtmlPreviewPageTitle(
        state = webViewState,
        onPageTitleChanged = onPageTitleChanged,
    )
    // Reading lastLoadedUrl during composition makes it the effect key. If it is still null, the
    // controller gets the request URL instead, so it always receives a value.
    val effectiveLoadedUrl = webViewState.lastLoadedUrl
    LaunchedEffect(effectiveLoadedUrl) {
        documentController.onCurrentUrlChanged(
            webViewState.lastLoadedUrl ?: request.url,
        )
    }
    // Starts false for each new URL until the readiness effect reports that the page is ready.
    val pageReady =
        remember(requestId) { mutableStateOf(false) }
    HtmlPreviewPageReadinessEffect(
        state = webViewState,
        navigator = webViewNavigator,
        onPageReadyChange = { ready -> pageReady.value = ready },
    )
    val requestLoadState = htmlPreviewDocumentLoadState(
        pageReady = pageReady.value,
        errors = webViewState.errorsForCurrentRequest,
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(TraeTheme.colors.bgBgBaseSecondary),
        contentAlignment = Alignment.Center,
    ) {
        // Without a schemeConfig, the plain WebView overload is used and there is no scheme-retry
        // path.
        if (request.schemeConfig == null) {
            WebView(
                state = webViewState,
                modifier = Modifier
                    .fillMaxSize()
                    .testTag(HTML_PREVIEW_DOCUMENT_WEBVIEW_TAG),
                captureBackPresses = true,
                navigator = webViewNavigator,
                navigationHandler = WebViewNavigationHandler(navigationPolicy::decide),
            )
        } else {
            key(schemeRetryGeneration.value) {
                WebView(
                    state = webViewState,
                    schemeConfig = request.schemeConfig,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag(HTML_PREVIEW_DOCUMENT_WEBVIEW_TAG),
                    captureBackPresses = true,
                    navigator = webViewNavigator,
                    navigationHandler = WebViewNavigationHandler(navigationPolicy::decide),
                    onSchemeSetupFailed = { throwable ->
                        schemeRequestFailed.value = true
                        logHtmlPreviewSchemeSetupFailure(
                            request = request,
                            throwable = throwable,
                        )
                    },
                )
            }
        }

        // A scheme setup failure takes priority over the state worked out from page readiness and
        // errors.
        val loadState = when {
            schemeRequestFailed.value -> HtmlPreviewDocumentLoadState.Failed
            else -> requestLoadState
        }
        when (loadState) {
            HtmlPreviewDocumentLoadState.Ready -> Unit
            HtmlPreviewDocumentLoadState.Loading ->
                HtmlPreviewLoading()

            HtmlPreviewDocumentLoadState.Failed -> {
                // Remembered so the same handler instance persists while the failure panel stays
                // in composition.
                val retryClickHandler = remember { KmpClickHandler() }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(TraeTheme.colors.bgBgBaseSecondary),
                    contentAlignment = Alignment.Center,
                ) {
                    HtmlArtifactCenteredAction(
                        message = kmpStringResource(Res.string.trae_artifact_preview_load_failed),
                        actionText = kmpStringResource(Res.string.trae_artifact_preview_reload),
                        errorTestTag = HTML_PREVIEW_DOCUMENT_ERROR_TAG,
                        actionTestTag = HTML_PREVIEW_DOCUMENT_RELOAD_TAG,
                        onAction = {
                            retryClickHandler.tryHandle {
                                // A scheme failure is retried by clearing the flag and bumping the
                                // generation, which rebuilds the WebView. Any other failure is
                                // passed to the controller's reload.
                                if (schemeRequestFailed.value) {
                                    schemeRequestFailed.value = false
                                    schemeRetryGeneration.value += 1
                                } else {
                                    documentController.reload()
                                }
                            }
                        },
                    )
                }
            }
        }

        // The controller decides when the link menu is visible; dismissing the menu is routed back
        // through dismissMoreMenu.
        if (documentController.showMoreMenu) {
            HtmlPreviewDocumentLinkMenu(
                controller = documentController,
            )
        }
    }
}

@Composable
private fun HtmlPreviewDocumentLinkMenu(
    controller: HtmlPreviewDocumentController,
) {
    // Only OpenExternalUrl and CopyLink effects reach the host. Any other effect from
    // selectLinkMenuAction is ignored here.
    HtmlLinkMenu(
        onAction = { action ->
            when (val effect = controller.selectLinkMenuAction(action)) {
                is HtmlArtifactPreviewEffect.OpenExternalUrl ->
                    KmpHostActions.openExternalUrl(effect.url)

                is HtmlArtifactPreviewEffect.CopyLink ->
                    KmpHostActions.copyToClipboard(effect.url)

                else -> Unit
            }
        },
        onDismissRequest = controller::dismissMoreMenu,
        modifier = Modifier.testTag("cmp_html_document_more_menu"),
    )
}

private fun logHtmlPreviewSchemeSetupFailure(
    request: HtmlPreviewDocumentRequest,
    throwable: Throwable,
) {
    KmpALog.error(
        tag = "KMP.RawHtmlPath",
        operation = "scheme_setup_failed",
        fields = mapOf(
            "stage" to "document_webview_setup",
            "logid" to "unavailable",
            "error_type" to throwable::class.simpleName,
            "error_message" to
                (throwable.message ?: "custom scheme setup failed"),
            "scheme" to request.url.substringBefore(':').lowercase(),
            "extension" to request.url
                .substringBefore('#')
                .substringBefore('?')
                .substringAfterLast('.', missingDelimiterValue = "")
                .lowercase(),
        ),
    )
}

internal fun htmlPreviewDocumentLoadState(
    pageReady: Boolean,
    errors: List<WebViewError>,
): HtmlPreviewDocumentLoadState {
    // Errors from subframes or subresources are not counted here, so a broken image still lets the
    // page reach Ready.
    val mainDocumentFailed = errors.any { error -> error.isFromMainFrame }
    return htmlPreviewContentLoadState(
        pageReady = pageReady,
        mainDocumentFailed = mainDocumentFailed,
    )
}

internal fun htmlPreviewContentLoadState(
    pageReady: Boolean,
    mainDocumentFailed: Boolean,
): HtmlPreviewDocumentLoadState =
    when {
        // Only a main-frame failure marks the document as failed.
        mainDocumentFailed -> HtmlPreviewDocumentLoadState.Failed
        // A main-frame failure outranks readiness. For example, pageReady = true with a main-frame
        // error still gives Failed.
        pageReady -> HtmlPreviewDocumentLoadState.Ready
        else -> HtmlPreviewDocumentLoadState.Loading
    }

internal fun htmlPreviewDocumentTitle(url: String): String {
    val pathWithoutQuery = url
        .substringBefore('#')
        .substringBefore('?')
    val trimmed = pathWithoutQuery.trimEnd('/')
    return trimmed
        .substringAfterLast('/')
        .substringAfterLast('\\')
        .takeIf { value -> value.isNotBlank() }
        ?: trimmed.substringAfter("://", trimmed).substringBefore('/')
}
