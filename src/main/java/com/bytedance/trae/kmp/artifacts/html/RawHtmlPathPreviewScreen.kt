/*
 * Shows a preview of an HTML file in a WebView, driven by a three-way RawHtmlPathPreviewState.
 * Preparing shows only a loading indicator, and Failed shows only an error. Ready builds a WebView
 * from the session's main URI and a document handler that serves its content and reports load
 * state. When a document-request callback is supplied, a navigation policy turns links to other
 * documents into HtmlPreviewDocumentRequest values passed to the parent. Readiness and failure
 * flags are keyed on the generation and decide whether the loading overlay is drawn above the
 * page.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_error
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_load_failed
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigationHandler
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import org.jetbrains.compose.resources.painterResource

/**
 * Renders a raw HTML path preview in a WebView.
 *
 * A loading indicator is shown until the page is ready, and an error is shown
 * when the preview or its main document fails to load.
 */
@Composable
fun RawHtmlPathPreviewScreen(
    state: RawHtmlPathPreviewState,
    onPageTitleChanged: (String) -> Unit,
    onSchemeSetupFailed: (Throwable) -> Unit,
    onDocumentRequest: ((HtmlPreviewDocumentRequest) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The generation is read from every variant so the flags below keep one key as the state moves
    // from Preparing to Ready or Failed within the same generation.
    val generation = when (state) {
        is RawHtmlPathPreviewState.Preparing -> state.generation
        is RawHtmlPathPreviewState.Ready -> state.generation
        is RawHtmlPathPreviewState.Failed -> state.generation
    }

    // Remembering on the generation resets the readiness state whenever the
    // preview target changes.
    val isInitialDocumentLoaded = remember(generation) { mutableStateOf(false) }
    // This mirrors the handler's load state outside the key block, because the loading condition
    // at the end of the Box reads it there, where documentLoadState is out of scope.
    val isMainDocumentFailed = remember(generation) { mutableStateOf(false) }

    // Children are drawn in order, so the loading indicator added last sits above the WebView and
    // the error overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(TraeTheme.colors.bgBgBaseSecondary),
        contentAlignment = Alignment.Center,
    ) {
        // The generation key drops the WebView and its page-local state
        // whenever the preview target changes.
        when (state) {
            is RawHtmlPathPreviewState.Preparing -> Unit
            is RawHtmlPathPreviewState.Failed -> RawHtmlPathError()
            is RawHtmlPathPreviewState.Ready -> key(state.generation) {
                val readyState = state
                // The WebView state starts at the session's main URI and is recreated only when
                // the generation key changes.
                val webViewState = rememberWebViewState(readyState.session.mainUri)
                val navigator = rememberWebViewNavigator()
                // The handler is recreated for each new session.
                val documentHandler = remember(readyState.session) {
                    // This handler supplies the scheme config passed to the WebView, so that
                    // config and the load state observed below come from the same object.
                    readyState.session.documentHandler(readyState.session.mainUri)
                }
                // Observe the document load state so failures can be shown.
                val documentLoadState by documentHandler.loadState.collectAsState()
                // Navigation is only intercepted when the parent accepts
                // document requests.
                val documentRequestCallback = onDocumentRequest
                // The keys rebuild the policy when the session, handler or callback changes. A
                // null policy leaves the WebView without a navigation handler.
                val navigationPolicy = remember(
                    readyState.session,
                    documentHandler,
                    documentRequestCallback,
                ) {
                    if (documentRequestCallback == null) {
                        null
                    } else {
                        // Top-level navigations update the handler's main document URL, while
                        // document-opening targets go to the parent through onOpenDocument.
                        ParentHtmlPreviewNavigationPolicy(
                            initialUrl = readyState.session.mainUri,
                            onTopLevelNavigation = documentHandler::updateMainDocumentUrl,
                            onOpenDocument = { target ->
                                val scheme = target
                                    .substringBefore(':')
                                    .lowercase()
                                // The preview scheme and Windows drive schemes
                                // are raw paths; everything else is network.
                                val source =
                                    if (
                                        scheme == "trae-preview" ||
                                        scheme in configuredHtmlPreviewWindowsDriveSchemes()
                                    ) {
                                        HtmlPreviewDocumentSource.RawPath
                                    } else {
                                        HtmlPreviewDocumentSource.Network
                                    }
                                // Each target gets its own document handler
                                // from the session.
                                val targetHandler = readyState.session.documentHandler(target)
                                documentRequestCallback(
                                    HtmlPreviewDocumentRequest(
                                        url = target,
                                        source = source,
                                        schemeConfig = targetHandler.schemeConfig,
                                        rawPathDocumentHandler = targetHandler,
                                    ),
                                )
                            },
                        )
                    }
                }

                // This reports the page title to the caller while the WebView is shown.
                ObserveHtmlPreviewPageTitle(
                    state = webViewState,
                    onPageTitleChanged = onPageTitleChanged,
                )
                // Tracks page readiness and tells the policy once the initial
                // document has loaded.
                HtmlPreviewPageReadinessEffect(
                    state = webViewState,
                    navigator = navigator,
                ) { ready ->
                    isInitialDocumentLoaded.value = ready
                    // Only a true value reaches the policy. A false value just clears the flag,
                    // which brings the loading overlay back unless the main document has failed.
                    if (ready) {
                        navigationPolicy?.markInitialDocumentLoaded()
                    }
                }
                // This runs again on each load-state change. It sets the flag back to false when
                // the state leaves Failed, so a later reload can show the loading indicator again.
                LaunchedEffect(documentLoadState) {
                    isMainDocumentFailed.value =
                        documentLoadState == RawHtmlPathDocumentLoadState.Failed
                }

                // These settings are applied on every recomposition of this block. Using the
                // theme's default background on both platforms avoids a different page background
                // showing before the page paints.
                webViewState.webSettings.apply {
                    isJavaScriptEnabled = true
                    androidWebSettings.domStorageEnabled = true
                    backgroundColor = TraeTheme.colors.bgBgBaseDefault
                    iOSWebSettings.backgroundColor = TraeTheme.colors.bgBgBaseDefault
                    iOSWebSettings.underPageBackgroundColor =
                        TraeTheme.colors.bgBgBaseDefault
                }
                // Back presses are left to the host, so the WebView's own history is not popped by
                // the system back action.
                WebView(
                    state = webViewState,
                    schemeConfig = documentHandler.schemeConfig,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("cmp_html_path_preview_webview"),
                    captureBackPresses = false,
                    navigator = navigator,
                    navigationHandler = navigationPolicy?.let { policy ->
                        WebViewNavigationHandler { request ->
                            policy.decide(request)
                        }
                    },
                    onSchemeSetupFailed = onSchemeSetupFailed,
                )
                // This overlay is drawn after the WebView and has an opaque background, so it
                // hides the failed page instead of sitting on top of it.
                if (documentLoadState == RawHtmlPathDocumentLoadState.Failed) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(TraeTheme.colors.bgBgBaseSecondary),
                        contentAlignment = Alignment.Center,
                    ) {
                        RawHtmlPathError()
                    }
                }
            }
        }

        // For example, Ready with the page not yet ready and no failure shows the indicator. Ready
        // with a failed main document hides it so the error overlay stays visible. Failed never
        // shows it.
        if (state is RawHtmlPathPreviewState.Preparing || (
                state is RawHtmlPathPreviewState.Ready &&
                    !isInitialDocumentLoaded.value &&
                    !isMainDocumentFailed.value
                )
        ) {
            HtmlPreviewLoading()
        }
    }
}

/**
 * This is used both for the Failed state and for the overlay shown when the main document fails to
 * load.
 */
@Composable
private fun RawHtmlPathError() {
    Column(
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .testTag("cmp_html_path_preview_error"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the text below carries the message.
        Image(
            painter = painterResource(Res.drawable.trae_artifact_preview_error),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Centered text keeps a wrapped message aligned under the icon within the 40dp side
        // padding.
        Text(
            text = kmpStringResource(Res.string.trae_artifact_preview_load_failed),
            color = TraeTheme.colors.textTextTertiary,
            textAlign = TextAlign.Center,
            style = TraeTheme.typography.bodyBase,
        )
    }
}
