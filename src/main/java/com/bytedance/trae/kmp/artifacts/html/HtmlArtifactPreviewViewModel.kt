/*
 * Drives an HTML artifact preview screen by picking one of three content paths: inline HTML, a
 * link checked by linkPreviewResolver, or a local resource built by prepare. The outcome is
 * published on state, the page title and the current link are kept separately, and one-shot
 * effects are emitted for the UI to act on. UI events come in through onAction and the
 * on-callbacks, and download, share and restart act only in their matching state. A Ready state
 * holds a resource lease, which is released when the state is replaced on reload, on close, and at
 * once if the lease arrives after close.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheAccess
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheStatsSample
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceResult
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.artifacts.tracking.sampleArtifactCacheStatsOrNull
import com.bytedance.trae.kmp.host.KmpHtmlArtifactExportRequest
import com.bytedance.trae.kmp.log.KmpALog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** 生成式 UI 预览的内容安全策略：只允许 data: 图片、内联样式和内联脚本。 */
private const val GENERATIVE_UI_CSP = ("default-src 'none'; img-src data:; style-src 'unsafe-inline'; " +
    "script-src 'unsafe-inline';")

private const val HTML_ZIP_MIME_TYPE = "application/zip"

/** 返回全部 HTML 链接菜单操作，顺序与枚举声明一致。 */
internal fun htmlLinkMenuActions(): List<HtmlLinkMenuAction> {
  return HtmlLinkMenuAction.entries
}

/** 将生成式 UI 片段包裹成带 CSP 限制的完整 HTML 文档。 */
fun buildGenerativeUiPreviewHtml(content: String): String =
    """
    <!doctype html>
    <html>
    <head>
      <meta charset="utf-8">
      <meta http-equiv="Content-Security-Policy" content="$GENERATIVE_UI_CSP">
      <meta name="viewport" content="width=device-width, initial-scale=1">
    </head>
    <body><div id="trae-widget-root">$content</div></body>
    </html>
"""
        .trimIndent()

/** 为生成式 UI 片段构造内联 HTML 预览请求；标题为空时使用默认标题。 */
fun generativeUiHtmlArtifactOpenRequest(
    widgetCode: String,
    title: String?,
): HtmlArtifactOpenRequest {
  // The id comes from the hash of the wrapped document, so the same widget code always gives the
  // same artifactId and the content travels in directHtml.
  val html = buildGenerativeUiPreviewHtml(widgetCode)
  // Title "  Chart " becomes "Chart", while null or whitespace-only input falls back to "Web
  // preview".
  return HtmlArtifactOpenRequest(
      artifactId = "generative_ui_${html.hashCode()}",
      title = title?.trim()?.takeIf { it.isNotEmpty() } ?: "Web preview",
      ArtifactSource.Local,
      "",
      "",
      "",
      "text/html",
      0L,
      directHtml = html,
      fromPage = "conversation",
      artifactType = "generative_ui",
  )
}

/**
 * Copies each field one to one into the host request type, so a field added to
 * HtmlArtifactExportRequest reaches the host only if it is also mapped here.
 */
internal fun HtmlArtifactExportRequest.toKmpHostRequest(): KmpHtmlArtifactExportRequest =
    KmpHtmlArtifactExportRequest(
        sourceUri = sourceUri,
        fileName = fileName,
        mimeType = mimeType,
        conversationId = conversationId,
        cliConversationId = cliConversationId,
        cliType = cliType,
        artifactPath = artifactPath,
        savePath = savePath,
        messageId = messageId,
        modifiedAtMillis = modifiedAtMillis,
    )

/**
 * prepare, linkPreviewResolver and takeCacheStatsSample are suspend lambdas run on dispatcher in
 * viewModelScope. By default the resolver echoes the link back as Success and the sampler gives
 * null.
 */
class HtmlArtifactPreviewViewModel internal constructor(
    initialTitle: String = "",
    private val prepare: suspend () -> ArtifactResourceResult,
    private val shareRepository: HtmlArtifactShareRepository? = null,
    private val shareTarget: HtmlArtifactShareTarget? = null,
    private val exportRequest: HtmlArtifactExportRequest? = null,
    private val linkUrl: String? = null,
    private val directHtml: String? = null,
    private val linkPreviewResolver: suspend (String) -> HtmlArtifactLinkPreviewResolveResult = {
        HtmlArtifactLinkPreviewResolveResult.Success(it)
    },
    private val tracker: ArtifactPreviewTracker? = null,
    private val takeCacheStatsSample: suspend () -> ArtifactCacheStatsSample? = { null },
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) : ViewModel() {
    // The first state is chosen without a coroutine: non-blank directHtml renders at once,
    // otherwise the state stays Preparing until init starts the work.
    private val _state = MutableStateFlow<HtmlArtifactPreviewState>(
        if (directHtml.isNullOrBlank()) HtmlArtifactPreviewState.Preparing else {
            HtmlArtifactPreviewState.DirectHtmlReady(directHtml)
        },
    )
    val state: StateFlow<HtmlArtifactPreviewState> = _state.asStateFlow()

    private val _title = MutableStateFlow(initialTitle)
    val title: StateFlow<String> = _title.asStateFlow()

    // trySend never suspends, and buffered effects wait until the UI collects them. receiveAsFlow
    // hands each effect to just one collector.
    private val effectsChannel = Channel<HtmlArtifactPreviewEffect>(Channel.BUFFERED)
    val effects: Flow<HtmlArtifactPreviewEffect> = effectsChannel.receiveAsFlow()

    private var preparation: Job? = null
    // Starts as the non-blank linkUrl and is replaced later by resolved or navigated URLs.
    // OpenInBrowser and CopyLink do nothing while it is null.
    private var currentUrl: String? = linkUrl?.takeIf { it.isNotBlank() }
    // Once close sets this, no new preparation starts and late results are dropped.
    private var closed = false

    init {
        if (directHtml.isNullOrBlank()) {
            startPreparation()
        }
    }

    fun onAction(action: HtmlArtifactPreviewAction) {
        when (action) {
            // Reload reruns the full choice of path, so for direct HTML it only resets
            // DirectHtmlReady.
            HtmlArtifactPreviewAction.Reload -> startPreparation()
            HtmlArtifactPreviewAction.RestartService -> restartService()
            HtmlArtifactPreviewAction.MoreMenuPresented -> tracker?.trackClick(
                ArtifactPreviewTracker.ClickAction.MoreMenu,
                "top_bar",
            )
            HtmlArtifactPreviewAction.Download -> download()
            HtmlArtifactPreviewAction.Share -> share()
            HtmlArtifactPreviewAction.OpenInBrowser -> currentUrl?.let {
                effectsChannel.trySend(HtmlArtifactPreviewEffect.OpenExternalUrl(it))
            }
            HtmlArtifactPreviewAction.CopyLink -> currentUrl?.let {
                effectsChannel.trySend(HtmlArtifactPreviewEffect.CopyLink(it))
            }
        }
    }

    fun onCurrentUrlChanged(url: String?) {
        // Null or blank values such as " " are ignored, so the last known link is kept for the
        // copy and open actions.
        url?.trim()
            ?.takeIf(String::isNotEmpty)
            ?.let { currentUrl = it }
    }

    fun onLinkMainFrameFailed() {
        // Only a live link preview turns into Failed, and a main-frame error in any other state
        // changes nothing.
        if (_state.value is HtmlArtifactPreviewState.LinkReady) {
            _state.value = HtmlArtifactPreviewState.Failed
        }
    }

    internal fun onPageTitleChanged(title: String) {
        updateTitle(title)
    }

    fun close() {
        // Closing is idempotent. The job is cancelled first, so it cannot publish a new Ready
        // after the current lease is released.
        if (closed) return
        closed = true
        preparation?.cancel()
        releaseReadyLease()
    }

    override fun onCleared() {
        // Ties close to the ViewModel lifecycle, so a host that never calls close still gets its
        // lease released.
        close()
        super.onCleared()
    }

    // Priority is direct HTML, then linkUrl, then prepare, and the first non-blank source wins.
    private fun startPreparation() {
        if (closed) return
        directHtml?.takeIf(String::isNotBlank)?.let { html ->
            _state.value = HtmlArtifactPreviewState.DirectHtmlReady(html)
            return
        }
        // Cancelling and releasing before starting again stops a reload from holding two leases.
        // The state is still the old Ready until Preparing is set just below.
        preparation?.cancel()
        releaseReadyLease()
        linkUrl?.takeIf(String::isNotBlank)?.let { url ->
            _state.value = HtmlArtifactPreviewState.Preparing
            preparation = viewModelScope.launch(dispatcher) {
                // Cancellation is rethrown so the job can end, and any other error becomes
                // NetworkError after logging.
                val result = try {
                    linkPreviewResolver(url)
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Throwable) {
                    logPreviewException(
                        operation = "resolve_link",
                        throwable = throwable,
                        fields = mapOf("link_url" to url),
                    )
                    HtmlArtifactLinkPreviewResolveResult.NetworkError
                }
                // The resolver may finish after close, and its result is then discarded without
                // tracking or a state change.
                if (closed) return@launch
                when (result) {
                    is HtmlArtifactLinkPreviewResolveResult.Success -> {
                        // A blank resolved URL keeps the original link for browser and copy
                        // actions, while LinkReady carries the resolved value as it is.
                        currentUrl = result.url.ifBlank { url }
                        updateTitle(result.title)
                        // The cache sample is taken before tracking so trackResult reports a
                        // snapshot taken at completion.
                        val cacheStatsSnapshot = sampleArtifactCacheStatsOrNull(takeCacheStatsSample)
                        tracker?.trackShow()
                        tracker?.trackResult(
                            action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                            resultStatus = ArtifactPreviewTracker.ResultStatus.Success,
                            cacheAccess = ArtifactCacheAccess.notApplicable("link_url"),
                            cacheStats = cacheStatsSnapshot,
                        )
                        _state.value = HtmlArtifactPreviewState.LinkReady(result.url)
                    }
                    is HtmlArtifactLinkPreviewResolveResult.ServiceNotRunning -> {
                        updateTitle(result.title)
                        val cacheStatsSnapshot = sampleArtifactCacheStatsOrNull(takeCacheStatsSample)
                        tracker?.trackResult(
                            action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                            resultStatus = ArtifactPreviewTracker.ResultStatus.Fail,
                            errorCode = "service_not_running",
                            cacheAccess = ArtifactCacheAccess.notApplicable("link_url"),
                            cacheStats = cacheStatsSnapshot,
                        )
                        // The original link, not a resolved one, is kept so RestartService can
                        // send it back.
                        _state.value = HtmlArtifactPreviewState.LinkServiceNotRunning(url)
                    }
                    HtmlArtifactLinkPreviewResolveResult.NetworkError -> {
                        val cacheStatsSnapshot = sampleArtifactCacheStatsOrNull(takeCacheStatsSample)
                        tracker?.trackResult(
                            action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                            resultStatus = ArtifactPreviewTracker.ResultStatus.Fail,
                            errorCode = "preview_link_resolve_failed",
                            cacheAccess = ArtifactCacheAccess.notApplicable("link_url"),
                            cacheStats = cacheStatsSnapshot,
                        )
                        _state.value = HtmlArtifactPreviewState.Failed
                    }
                }
            }
            return
        }
        _state.value = HtmlArtifactPreviewState.Preparing
        preparation = viewModelScope.launch(dispatcher) {
            val result = try {
                prepare()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                logPreviewException(
                    operation = "prepare",
                    throwable = throwable,
                )
                // A thrown error is turned into a Failed result, so the when below handles it like
                // any other preparation failure.
                ArtifactResourceResult.Failed("artifact preparation failed")
            }
            // A Ready result that arrives after close would never be stored in state, so its lease
            // is released here instead.
            if (closed) {
                (result as? ArtifactResourceResult.Ready)?.lease?.release()
                return@launch
            }
            when (result) {
                is ArtifactResourceResult.Ready -> {
                    val fileExport = result.toFileExport()
                    val cacheStatsSnapshot = sampleArtifactCacheStatsOrNull(takeCacheStatsSample)
                    tracker?.trackShow()
                    tracker?.trackResult(
                        action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                        resultStatus = ArtifactPreviewTracker.ResultStatus.Success,
                        cacheAccess = result.cacheAccess,
                        cacheStats = cacheStatsSnapshot,
                    )
                    // Download is offered only when an export request can be built, and share
                    // needs both a repository and a target.
                    _state.value = HtmlArtifactPreviewState.Ready(
                        localUri = result.localUri,
                        canDownload = fileExport != null,
                        canShare = shareRepository != null && shareTarget != null,
                        fileExport = fileExport,
                        lease = result.lease,
                    )
                }
                is ArtifactResourceResult.Failed -> {
                    val cacheStatsSnapshot = sampleArtifactCacheStatsOrNull(takeCacheStatsSample)
                    tracker?.trackResult(
                        action = ArtifactPreviewTracker.ResultAction.PreviewLoad,
                        resultStatus = ArtifactPreviewTracker.ResultStatus.Fail,
                        errorCode = "preview_load_failed",
                        cacheAccess = result.cacheAccess,
                        cacheStats = cacheStatsSnapshot,
                    )
                    _state.value = HtmlArtifactPreviewState.Failed
                }
            }
        }
    }

    private fun updateTitle(title: String?) {
        // Null or blank titles leave the current title in place.
        title?.trim()
            ?.takeIf(String::isNotEmpty)
            ?.let { _title.value = it }
    }

    private fun releaseReadyLease() {
        (_state.value as? HtmlArtifactPreviewState.Ready)?.lease?.release()
    }

    private fun download() {
        // Does nothing unless the state is Ready with an export request, matching canDownload.
        val content = _state.value as? HtmlArtifactPreviewState.Ready ?: return
        val fileExport = content.fileExport ?: return
        tracker?.trackClick(ArtifactPreviewTracker.ClickAction.Download, "top_bar")
        effectsChannel.trySend(HtmlArtifactPreviewEffect.ExportHtmlArtifact(fileExport))
    }

    private fun restartService() {
        // Works only in LinkServiceNotRunning, and passes that state's original URL to the host.
        val content = _state.value as? HtmlArtifactPreviewState.LinkServiceNotRunning ?: return
        effectsChannel.trySend(HtmlArtifactPreviewEffect.RestartService(content.originalUrl))
    }

    private fun share() {
        // Needs a share target and a Ready state, and only then tracks the click and shows the
        // sheet.
        val target = shareTarget ?: return
        if (_state.value !is HtmlArtifactPreviewState.Ready) {
            return
        }
        tracker?.trackClick(ArtifactPreviewTracker.ClickAction.Share, "top_bar")
        effectsChannel.trySend(HtmlArtifactPreviewEffect.ShowShareSheet(target))
    }

    private fun ArtifactResourceResult.Ready.toFileExport(): HtmlArtifactExportRequest? {
        // The source is the first non-blank of exportUri, the request's sourceUri, or localUri,
        // and localUri is used only when exportRequest exists. For example, with exportUri null, a
        // blank request sourceUri and exportFileName null, the source becomes localUri and a blank
        // fileName becomes "artifact.zip". With no exportRequest the result is null.
        val sourceUri = exportUri?.takeIf(String::isNotBlank)
            ?: exportRequest?.sourceUri?.takeIf(String::isNotBlank)
            ?: exportRequest?.takeIf { localUri.isNotBlank() }?.let { localUri }
            ?: return null
        val request = exportRequest ?: return null
        return exportFileName
            ?.takeIf(String::isNotBlank)
            ?.let { request.copy(sourceUri = sourceUri, fileName = it) }
            ?: request.copy(
                sourceUri = sourceUri,
                fileName = request.fileName.ifBlank { "artifact.zip" },
            )
    }

    private fun logPreviewException(
        operation: String,
        throwable: Throwable,
        fields: Map<String, Any?> = emptyMap(),
    ) {
        // The base fields come first and the caller's fields are appended after them. A caller key
        // equal to a base key replaces its value, as the right side of + wins.
        KmpALog.error(
            tag = "KMP.HtmlPreview",
            operation = operation,
            fields = linkedMapOf(
                "stage" to "view_model_exception",
                "logid" to "unavailable",
                "error_type" to throwable::class.simpleName,
                "error_message" to (throwable.message ?: "html preview failed"),
            ) + fields,
        )
    }

}
