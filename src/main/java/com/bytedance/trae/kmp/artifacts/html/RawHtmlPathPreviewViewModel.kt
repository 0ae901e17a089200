/*
 * Drives a preview screen for an HTML artifact. It asks the repository to prepare the request and
 * publishes the outcome as a state flow, together with a page title and a retry flag. Each
 * preparation gets a new generation number, so only the newest run may write its result, and a
 * short debounce job throttles retries. Share requests go out as one-shot effects through a
 * buffered channel, while tracker calls record clicks and load results. Preparation starts at
 * construction, and both jobs are cancelled when the view model is cleared.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.artifacts.tracking.ArtifactPreviewTracker
import com.bytedance.trae.kmp.log.KmpALog
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class RawHtmlPathPreviewViewModel(
  private val request: RawHtmlPathOpenRequest,
  private val repository: RawHtmlPathRepository,
  private val shareTarget: HtmlArtifactShareTarget? = null,
  private val tracker: ArtifactPreviewTracker? = null,
  private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) : ViewModel() {
  /**
   * Generation 0 marks the state before any prepare call; the init block replaces it with
   * Preparing(1) at once.
   */
  private val _state = MutableStateFlow<RawHtmlPathPreviewState>(RawHtmlPathPreviewState.Preparing(0))
  val state: StateFlow<RawHtmlPathPreviewState> = _state.asStateFlow()
  private val _title = MutableStateFlow(request.title)
  internal val title: StateFlow<String> = _title.asStateFlow()
  private val _retryEnabled = MutableStateFlow(true)
  val retryEnabled: StateFlow<Boolean> = _retryEnabled.asStateFlow()
  private val effectsChannel = Channel<RawHtmlPathPreviewEffect>(Channel.BUFFERED)

  val effects: Flow<RawHtmlPathPreviewEffect> = effectsChannel.receiveAsFlow()
  /**
   * Every prepare call increments this, and each launched job compares its own target against it
   * before writing state.
   */
  private var generation = 0L
  private var preparation: Job? = null
  private var retryGuard: Job? = null

  init {
    prepare()
  }

  fun onAction(action: RawHtmlPathPreviewAction) {
    when (action) {
      RawHtmlPathPreviewAction.Reload -> retry()
      RawHtmlPathPreviewAction.MoreMenuPresented -> tracker?.trackClick(ArtifactPreviewTracker.ClickAction.MoreMenu, "top_bar")
      RawHtmlPathPreviewAction.Share -> share()
    }
  }

  fun retry() {
    // A second retry within RETRY_DEBOUNCE_MILLIS of the last accepted one is ignored, because the
    // flag stays false until the guard job sets it back.
    if (!_retryEnabled.value) return
    _retryEnabled.value = false
    retryGuard?.cancel()
    // Re-enable retrying only after a short debounce.
    retryGuard = viewModelScope.launch {
      delay(RETRY_DEBOUNCE_MILLIS)
      _retryEnabled.value = true
    }
    prepare()
  }

  internal fun onPageTitleChanged(title: String) {
    // Blank or whitespace-only titles are ignored, so the last non-blank title stays; at first
    // that is the request's title.
    title.trim().ifEmpty { null }?.let { _title.value = it }
  }

  internal fun onSchemeSetupFailed(throwable: Throwable) {
    // Only a Ready state can move to Failed here, and the Failed state keeps that Ready
    // generation.
    val current = _state.value as? RawHtmlPathPreviewState.Ready ?: return
    _state.value = RawHtmlPathPreviewState.Failed(current.generation)
    // The logged extension drops the fragment and query and is lowercased, so "a/b.HTML?x=1" gives
    // "html", and a path without a dot gives "".
    KmpALog.error("KMP.RawHtmlPath", "scheme_setup_failed", mapOf("stage" to "webview_setup", "logid" to "unavailable", "error_type" to throwable::class.simpleName, "error_message" to (throwable.message ?: "custom scheme setup failed"), "conversation_id" to request.conversationId, "cli_conversation_id" to request.cliConversationId, "message_id" to request.messageId, "entry" to request.entry, "source" to request.source.name, "extension" to request.path.substringBefore('#').substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)))
  }

  private fun prepare() {
    preparation?.cancel()
    // For example, a retry while run 1 is in flight moves generation to 2 and cancels run 1; if
    // run 1 still returns, its target 1 no longer matches and its result is dropped.
    val target = generation + 1
    generation = target
    _state.value = RawHtmlPathPreviewState.Preparing(target)
    preparation = viewModelScope.launch(dispatcher) {
      val result = try {
        repository.prepare(request)
      } catch (throwable: CancellationException) {
        // Cancellation is rethrown so that a superseded or cleared job stops instead of being
        // reported as a failed preparation.
        throw throwable
      } catch (throwable: Throwable) {
        KmpALog.error("KMP.RawHtmlPath", "prepare_failed", mapOf("stage" to "view_model_exception", "logid" to "unavailable", "error_type" to throwable::class.simpleName, "error_message" to (throwable.message ?: "preview preparation failed"), "conversation_id" to request.conversationId, "cli_conversation_id" to request.cliConversationId, "message_id" to request.messageId, "artifact_path" to request.path))
        RawHtmlPathPrepareResult.Failed("preview preparation failed")
      }
      // A newer preparation has started; drop this stale result.
      if (target != generation) return@launch
      _state.value = when (result) {
        is RawHtmlPathPrepareResult.Ready -> {
          tracker?.trackShow()
          tracker?.trackResult(ArtifactPreviewTracker.ResultAction.PreviewLoad, ArtifactPreviewTracker.ResultStatus.Success)
          // The share flag in Ready is true only when a share target was supplied.
          RawHtmlPathPreviewState.Ready(target, result.session, shareTarget != null)
        }
        is RawHtmlPathPrepareResult.Failed -> {
          tracker?.trackResult(ArtifactPreviewTracker.ResultAction.PreviewLoad, ArtifactPreviewTracker.ResultStatus.Fail, "preview_prepare_failed")
          RawHtmlPathPreviewState.Failed(target)
        }
      }
    }
  }

  private fun share() {
    val target = shareTarget ?: return
    if (_state.value !is RawHtmlPathPreviewState.Ready) return
    tracker?.trackClick(ArtifactPreviewTracker.ClickAction.Share, "top_bar")
    // trySend on a buffered channel does not suspend; the effect waits in the buffer until a
    // collector reads it.
    effectsChannel.trySend(RawHtmlPathPreviewEffect.ShowShareSheet(target))
  }

  override fun onCleared() {
    preparation?.cancel()
    retryGuard?.cancel()
    super.onCleared()
  }

  private companion object {
    const val RETRY_DEBOUNCE_MILLIS = 200L
  }
}
