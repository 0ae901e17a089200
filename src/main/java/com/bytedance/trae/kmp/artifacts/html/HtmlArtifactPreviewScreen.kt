/*
 * Draws the HTML artifact preview in Compose. HtmlArtifactPreviewScreen picks what to show from
 * the preview state, and each ready state gets an HtmlPreviewPage that owns one WebViewState,
 * navigator and readiness flag. The page reports title, current URL and load state upward through
 * small effects, and lays a loading or failure overlay over the WebView. When a document sheet is
 * given, it sends links to other documents to the caller instead of navigating. Actions leave only
 * through callbacks; the only state kept is each page's own.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_error
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_load_failed
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_reload
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_copy_link
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_preview_loading
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_restart_service
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_service_not_running
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_preview_open_in_browser
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebContent
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigationHandler
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.WebViewState
import com.multiplatform.webview.web.rememberWebViewNavigator
import kotlinx.coroutines.flow.distinctUntilChanged
import org.jetbrains.compose.resources.painterResource

internal const val HTML_ARTIFACT_PREVIEW_WEBVIEW_TAG = "cmp_html_artifact_preview_webview"

/**
 * The HTML preview's content: loading while the artifact is prepared, the page (a prepared file,
 * inline HTML or a link) once ready, and a centered message with its action when preparing failed
 * or the link's service is not running.
 */
@Composable
internal fun HtmlArtifactPreviewScreen(
    state: HtmlArtifactPreviewState,
    onAction: (HtmlArtifactPreviewAction) -> Unit,
    onPageTitleChanged: (String) -> Unit,
    onCurrentUrlChanged: (String?) -> Unit,
    onLinkMainFrameFailed: () -> Unit,
    onOpenDocument: ((HtmlPreviewDocumentRequest) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The secondary background shows under the page and behind every message, and centered content
    // places the loading and error columns mid-screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(TraeTheme.colors.bgBgBaseSecondary),
        contentAlignment = Alignment.Center,
    ) {
        // Preparing and Failed are matched by equality and carry no data; the other states are
        // matched by type.
        when (state) {
            HtmlArtifactPreviewState.Preparing -> HtmlPreviewLoading()
            HtmlArtifactPreviewState.Failed -> HtmlArtifactCenteredAction(
                message = kmpStringResource(Res.string.trae_artifact_preview_load_failed),
                actionText = kmpStringResource(Res.string.trae_artifact_preview_reload),
                errorTestTag = "cmp_html_artifact_preview_error",
                actionTestTag = "cmp_html_artifact_preview_reload",
                onAction = { onAction(HtmlArtifactPreviewAction.Reload) },
            )
            is HtmlArtifactPreviewState.LinkServiceNotRunning -> HtmlArtifactCenteredAction(
                message = kmpStringResource(Res.string.trae_html_artifact_service_not_running),
                actionText = kmpStringResource(Res.string.trae_html_artifact_restart_service),
                errorTestTag = "cmp_html_artifact_service_not_running",
                actionTestTag = "cmp_html_artifact_restart_service",
                onAction = { onAction(HtmlArtifactPreviewAction.RestartService) },
            )
            // A prepared file may link to the other files of its bundle, which are local files too.
            is HtmlArtifactPreviewState.Ready -> key(state.localUri) {
                // Keying on the URI gives a fresh composition, and so a fresh WebViewState,
                // whenever the URI changes; HtmlPreviewPage remembers its state without keys and
                // would otherwise keep the first page.
                HtmlPreviewPage(
                    content = WebContent.Url(state.localUri),
                    documentSource = HtmlPreviewDocumentSource.BundleFile,
                    onReload = { onAction(HtmlArtifactPreviewAction.Reload) },
                    onPageTitleChanged = onPageTitleChanged,
                    onCurrentUrlChanged = onCurrentUrlChanged,
                    onMainFrameFailed = null,
                    onOpenDocument = onOpenDocument,
                )
            }
            is HtmlArtifactPreviewState.DirectHtmlReady -> key(state.html) {
                // Inline HTML loads as data with no file access, no document sheet and no failure
                // callback, so a failure shows the page's own reload panel and every link stays in
                // this WebView.
                HtmlPreviewPage(
                    content = WebContent.Data(state.html),
                    documentSource = HtmlPreviewDocumentSource.Network,
                    onReload = { onAction(HtmlArtifactPreviewAction.Reload) },
                    onPageTitleChanged = onPageTitleChanged,
                    onCurrentUrlChanged = onCurrentUrlChanged,
                    onMainFrameFailed = null,
                    onOpenDocument = null,
                )
            }
            // A link page that fails is turned into the failed state by the view model.
            is HtmlArtifactPreviewState.LinkReady -> key(state.url) {
                // Links are the only case given onMainFrameFailed, so their page draws no failure
                // panel itself and reports the failure upward instead.
                HtmlPreviewPage(
                    content = WebContent.Url(state.url),
                    documentSource = HtmlPreviewDocumentSource.Network,
                    onReload = { onAction(HtmlArtifactPreviewAction.Reload) },
                    onPageTitleChanged = onPageTitleChanged,
                    onCurrentUrlChanged = onCurrentUrlChanged,
                    onMainFrameFailed = onLinkMainFrameFailed,
                    onOpenDocument = onOpenDocument,
                )
            }
        }
    }
}

/**
 * Hosts one WebView for one content value and lays its loading or failure overlay on top. It must
 * sit inside a Box so that the overlay stacks over the WebView. Its WebViewState is remembered
 * once, so a caller changes the content by wrapping the page in key.
 */
@Composable
private fun HtmlPreviewPage(
    content: WebContent,
    documentSource: HtmlPreviewDocumentSource,
    onReload: () -> Unit,
    onPageTitleChanged: (String) -> Unit,
    onCurrentUrlChanged: (String?) -> Unit,
    onMainFrameFailed: (() -> Unit)?,
    onOpenDocument: ((HtmlPreviewDocumentRequest) -> Unit)?,
) {
    val webViewState = remember { WebViewState(content) }
    val navigator = rememberWebViewNavigator()
    // False until the readiness effect reports a finished load; the retry resets it so that the
    // loading overlay returns at once.
    val pageReady = remember { mutableStateOf(false) }
    // The policy below is remembered, so it reaches the latest callback through this state rather
    // than the one from its first composition.
    val currentOnOpenDocument by rememberUpdatedState(onOpenDocument)
    // Links to other documents open in a sheet once the first page is shown; without a sheet
    // host every navigation stays in this WebView.
    val navigationPolicy = remember(onOpenDocument != null) {
        // Keyed only on whether onOpenDocument is present, so a new lambda on each recomposition
        // keeps the same policy and its state.
        if (onOpenDocument == null) {
            null
        } else {
            ParentHtmlPreviewNavigationPolicy(
                initialUrl = (content as? WebContent.Url)?.url.orEmpty(),
                onTopLevelNavigation = onCurrentUrlChanged,
                onOpenDocument = { url ->
                    currentOnOpenDocument?.invoke(
                        HtmlPreviewDocumentRequest(
                            url = url,
                            source = if (url.startsWith("file:")) documentSource else HtmlPreviewDocumentSource.Network,
                        ),
                    )
                },
            )
        }
    }
    // The title and readiness watchers are keyed on this page's WebViewState, so they restart only
    // when key above gives a new one.
    ObserveHtmlPreviewPageTitle(state = webViewState, onPageTitleChanged = onPageTitleChanged)
    // Runs on every change of readiness, not just the first, so markInitialDocumentLoaded is
    // called again after each finished reload.
    HtmlPreviewPageReadinessEffect(state = webViewState, navigator = navigator) { ready ->
        pageReady.value = ready
        if (ready) navigationPolicy?.markInitialDocumentLoaded()
    }
    // Reports each new last loaded URL, including ones reached inside the WebView; a null URL is
    // not reported.
    LaunchedEffect(webViewState.lastLoadedUrl) {
        webViewState.lastLoadedUrl?.let(onCurrentUrlChanged)
    }
    // Recomputed on each recomposition; only main-frame errors of the current request set
    // mainDocumentFailed, so a failed image or script does not.
    val loadState = htmlPreviewContentLoadState(
        pageReady = pageReady.value,
        mainDocumentFailed = webViewState.errorsForCurrentRequest.any { it.isFromMainFrame },
    )
    // LaunchedEffect(Unit) fires once per entry into Failed: staying Failed across recompositions
    // does not call it again, but leaving Failed and failing again does.
    if (loadState == HtmlPreviewDocumentLoadState.Failed && onMainFrameFailed != null) {
        LaunchedEffect(Unit) { onMainFrameFailed() }
    }
    // Reapplied on every recomposition; JavaScript and DOM storage are on for every source.
    webViewState.webSettings.apply {
        isJavaScriptEnabled = true
        androidWebSettings.domStorageEnabled = true
        // Only a prepared local file reads its neighbours from disk.
        allowFileAccessFromFileURLs = documentSource == HtmlPreviewDocumentSource.BundleFile
        // WebView-wide file access follows the same rule, so inline HTML and links get no file
        // access.
        androidWebSettings.allowFileAccess = documentSource == HtmlPreviewDocumentSource.BundleFile
        backgroundColor = TraeTheme.colors.bgBgBaseDefault
    }
    // captureBackPresses lets the WebView take back presses while it has history; the navigation
    // handler exists only with a policy, and only inline HTML gets the custom factory.
    WebView(
        state = webViewState,
        modifier = Modifier
            .fillMaxSize()
            .testTag(HTML_ARTIFACT_PREVIEW_WEBVIEW_TAG),
        captureBackPresses = true,
        navigator = navigator,
        navigationHandler = navigationPolicy?.let { policy -> WebViewNavigationHandler(policy::decide) },
        factory = if (content is WebContent.Data) directHtmlWebViewFactory() else null,
    )
    // Emitted after the WebView in the parent Box, so the loading and failure panels sit over it
    // while the WebView keeps its state underneath.
    when (loadState) {
        HtmlPreviewDocumentLoadState.Ready -> Unit
        HtmlPreviewDocumentLoadState.Loading -> HtmlPreviewLoading()
        // With onMainFrameFailed present, nothing is drawn here; the failure reaches the caller
        // through the effect above.
        HtmlPreviewDocumentLoadState.Failed -> if (onMainFrameFailed == null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(TraeTheme.colors.bgBgBaseSecondary),
                contentAlignment = Alignment.Center,
            ) {
                // The retry resets readiness first so that Loading shows, then reloads the same
                // WebView in place, then tells the caller.
                HtmlArtifactCenteredAction(
                    message = kmpStringResource(Res.string.trae_artifact_preview_load_failed),
                    actionText = kmpStringResource(Res.string.trae_artifact_preview_reload),
                    errorTestTag = "cmp_html_artifact_preview_error",
                    actionTestTag = "cmp_html_artifact_preview_reload",
                    onAction = {
                        pageReady.value = false
                        navigator.reload()
                        onReload()
                    },
                )
            }
        }
    }
}

/** The loading indicator shown over a preview until its page is ready. */
@Composable
internal fun HtmlPreviewLoading(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.testTag("cmp_html_preview_loading"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TraeActivityIndicator(modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = kmpStringResource(Res.string.trae_html_artifact_preview_loading),
            color = TraeTheme.colors.textTextTertiary,
            style = TraeTheme.typography.bodyBase,
        )
    }
}

/** Reports the page's title whenever the page gives a non-blank one. */
@Composable
internal fun ObserveHtmlPreviewPageTitle(
    state: WebViewState,
    onPageTitleChanged: (String) -> Unit,
) {
    // Lets the collector, keyed only on state, call the newest callback without restarting.
    val currentOnPageTitleChanged by rememberUpdatedState(onPageTitleChanged)
    LaunchedEffect(state) {
        // The same title is reported only once, and null or blank titles are skipped, so the
        // caller keeps the last real title.
        snapshotFlow { state.pageTitle }
            .distinctUntilChanged()
            .collect { title -> title?.takeIf(String::isNotBlank)?.let(currentOnPageTitleChanged) }
    }
}

/** Tells whether the page has finished loading, each time that changes. */
@Composable
internal fun HtmlPreviewPageReadinessEffect(
    state: WebViewState,
    navigator: WebViewNavigator,
    onPageReadyChange: (Boolean) -> Unit,
) {
    val currentOnPageReadyChange by rememberUpdatedState(onPageReadyChange)
    LaunchedEffect(state, navigator) {
        // The callback gets the current value when collection starts, then each flip between
        // finished and not finished.
        snapshotFlow { state.loadingState is LoadingState.Finished }
            .distinctUntilChanged()
            .collect { ready -> currentOnPageReadyChange(ready) }
    }
}

/** A centered message with an error image above it and one action below it. */
@Composable
internal fun HtmlArtifactCenteredAction(
    message: String,
    actionText: String,
    errorTestTag: String,
    actionTestTag: String,
    onAction: () -> Unit,
) {
    // The horizontal padding keeps long messages off the screen edges, and the error tag covers
    // the whole column.
    Column(
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .testTag(errorTestTag),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(Res.drawable.trae_artifact_preview_error),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = message,
            color = TraeTheme.colors.textTextTertiary,
            textAlign = TextAlign.Center,
            style = TraeTheme.typography.bodyBase,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Padding comes after clickable, so the tap area includes the 16 by 8 dp of padding around
        // the text.
        Text(
            text = actionText,
            color = TraeTheme.colors.textTextBrand,
            style = TraeTheme.typography.bodyBaseStrong,
            modifier = Modifier
                .testTag(actionTestTag)
                .clickable(onClick = onAction)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}

/** The link menu: open the page in the browser, or copy its link. */
@Composable
internal fun HtmlLinkMenu(
    onAction: (HtmlLinkMenuAction) -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Always expanded while composed: the caller hides the menu by leaving it out of composition,
    // which onDismissRequest lets it do on an outside tap or a back press.
    DropdownMenu(expanded = true, onDismissRequest = onDismissRequest, modifier = modifier) {
        // Items follow the order of htmlLinkMenuActions, and the when below must name a string for
        // every action, so a new action fails to compile until it gets one.
        htmlLinkMenuActions().forEach { action ->
            DropdownMenuItem(
                text = {
                    Text(
                        text = kmpStringResource(
                            when (action) {
                                HtmlLinkMenuAction.OpenInBrowser -> Res.string.trae_html_preview_open_in_browser
                                HtmlLinkMenuAction.CopyLink -> Res.string.trae_html_artifact_copy_link
                            },
                        ),
                    )
                },
                onClick = { onAction(action) },
            )
        }
    }
}
