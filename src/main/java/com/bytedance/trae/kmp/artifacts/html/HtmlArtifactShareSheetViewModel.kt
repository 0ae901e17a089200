/*
 * Backs an HTML artifact share sheet: it loads the target's current share status when constructed,
 * then handles start, stop and copy-link actions. Each repository call runs in viewModelScope on
 * the given dispatcher. Any exception other than cancellation is logged and turned into a generic
 * Failed state. Results are published through a state flow, while one-shot failure and copy events
 * go through a buffered channel. A copy raises isCopied, and a timer clears it five seconds later;
 * a new copy cancels the previous timer.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.log.KmpALog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Every coroutine here runs on dispatcher, which defaults to Dispatchers.Main.immediate, so writes
 * to _state happen there unless another dispatcher is passed.
 */
class HtmlArtifactShareSheetViewModel(
    private val target: HtmlArtifactShareTarget,
    private val repository: HtmlArtifactShareRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) : ViewModel() {
    private val _state = MutableStateFlow(HtmlArtifactShareSheetUiState())
    val state: StateFlow<HtmlArtifactShareSheetUiState> = _state.asStateFlow()

    /**
     * Each effect is delivered once, to a single collector. trySend never suspends, and its result
     * is ignored, so an effect that cannot be buffered is dropped.
     */
    private val effectsChannel = Channel<HtmlArtifactShareSheetEffect>(Channel.BUFFERED)
    val effects: Flow<HtmlArtifactShareSheetEffect> = effectsChannel.receiveAsFlow()

    /**
     * Only the latest reset timer is kept, so a repeated copy can cancel the previous one.
     */
    private var copyResetJob: Job? = null

    init {
        query()
    }

    fun onAction(action: HtmlArtifactShareSheetAction) {
        when (action) {
            HtmlArtifactShareSheetAction.StartSharing -> create()
            HtmlArtifactShareSheetAction.StopSharing -> stop()
            HtmlArtifactShareSheetAction.CopyLink -> copy()
        }
    }

    private fun query() {
        viewModelScope.launch(dispatcher) {
            // A Failed result also maps to a state with no link, so loading always ends.
            val state = runCatchingShare { repository.query(target) }
            _state.value = state.toUiState(isLoading = false)
        }
    }

    private fun create() {
        val current = _state.value
        // isGenerating is set synchronously, before launching, so a second StartSharing before the
        // result arrives is refused, as long as canGenerate accounts for that flag.
        if (!current.canGenerate) return
        _state.value = current.copy(isGenerating = true)
        viewModelScope.launch(dispatcher) {
            when (val state = runCatchingShare { repository.create(target) }) {
                is HtmlArtifactShareState.Failed -> {
                    // The snapshot taken before the request is restored, with only the in-progress
                    // flag cleared.
                    _state.value = current.copy(isGenerating = false)
                    reportFailure(HtmlArtifactShareFailureAction.StartSharing, state.reason)
                }
                // Getting Inactive back from create is treated as a generic start failure.
                HtmlArtifactShareState.Inactive -> {
                    _state.value = current.copy(isGenerating = false)
                    reportFailure(
                        action = HtmlArtifactShareFailureAction.StartSharing,
                        reason = HtmlArtifactShareFailureReason.Generic,
                    )
                }
                is HtmlArtifactShareState.Active -> {
                    val nextState = state.toUiState(isGenerating = false)
                    _state.value = nextState
                    // A freshly created link is copied right away.
                    if (state.shareUrl.isNotBlank()) {
                        copy()
                    }
                }
            }
        }
    }

    private fun stop() {
        val current = _state.value
        // Stopping needs a non-blank shareId; otherwise the action is ignored.
        val shareId = current.shareId?.takeIf { it.isNotBlank() } ?: return
        if (!current.canStop) return
        _state.value = current.copy(isStopping = true)
        viewModelScope.launch(dispatcher) {
            // Any result other than Failed replaces the state; for Inactive this clears shareUrl
            // and shareId.
            when (val state = runCatchingShare { repository.stop(target, shareId) }) {
                is HtmlArtifactShareState.Failed -> {
                    _state.value = current.copy(isStopping = false)
                    reportFailure(HtmlArtifactShareFailureAction.StopSharing, state.reason)
                }
                else -> _state.value = state.toUiState(isStopping = false)
            }
        }
    }

    private fun reportFailure(
        action: HtmlArtifactShareFailureAction,
        reason: HtmlArtifactShareFailureReason,
    ) {
        effectsChannel.trySend(HtmlArtifactShareSheetEffect.ShowFailure(action, reason))
    }

    private fun copy() {
        // Copying is a no-op without a non-blank URL.
        val shareUrl = _state.value.shareUrl?.takeIf { it.isNotBlank() } ?: return
        _state.value = _state.value.copy(isCopied = true)
        effectsChannel.trySend(HtmlArtifactShareSheetEffect.CopyLink(shareUrl))
        // For example, copies at 0 s and 3 s keep isCopied true until 8 s, not 5 s.
        copyResetJob?.cancel()
        copyResetJob = viewModelScope.launch(dispatcher) {
            delay(COPY_RESET_DELAY_MS)
            _state.value = _state.value.copy(isCopied = false)
        }
    }

    private suspend fun runCatchingShare(
        block: suspend () -> HtmlArtifactShareState,
    ): HtmlArtifactShareState {
        return try {
            block()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            KmpALog.error(
                "KMP.HtmlArtifactShare",
                "repository_exception",
                mapOf(
                    "stage" to "view_model",
                    "logid" to "unavailable",
                    "error_type" to cause::class.simpleName,
                    "error_message" to (cause.message ?: "html artifact share failed"),
                    "source" to target.source.name,
                    "conversation_id" to target.conversationId,
                    "cli_conversation_id" to target.cliConversationId,
                    "artifact_path" to target.artifactPath,
                ),
            )
            HtmlArtifactShareState.Failed(HtmlArtifactShareFailureReason.Generic)
        }
    }

    /**
     * Flags not passed keep their current values. Only Active carries shareUrl and shareId.
     * isCopied and other fields take the constructor defaults.
     */
    private fun HtmlArtifactShareState.toUiState(
        isLoading: Boolean = _state.value.isLoading,
        isGenerating: Boolean = _state.value.isGenerating,
        isStopping: Boolean = _state.value.isStopping,
    ): HtmlArtifactShareSheetUiState {
        return when (this) {
            is HtmlArtifactShareState.Active -> HtmlArtifactShareSheetUiState(
                isLoading = isLoading,
                isGenerating = isGenerating,
                isStopping = isStopping,
                shareUrl = shareUrl,
                shareId = shareId,
            )
            else -> HtmlArtifactShareSheetUiState(
                isLoading = isLoading,
                isGenerating = isGenerating,
                isStopping = isStopping,
            )
        }
    }

    private companion object {
        const val COPY_RESET_DELAY_MS = 5_000L
    }
}
