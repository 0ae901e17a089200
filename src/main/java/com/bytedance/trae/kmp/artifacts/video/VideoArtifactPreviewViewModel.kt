/*
 * Prepares a video artifact for preview and drives the player that the screen attaches. load
 * either treats a local path as ready at once, or launches a coroutine that calls prepare and
 * turns the result into Ready or Failed, keeping the returned lease. attachPlayer installs a
 * listener whose callbacks write into the Ready state. Playback starts automatically once both
 * onPrepared and onPlayerWindowReady have fired, once per attached player. UI actions change the
 * Ready state and are forwarded to the player; the lease and player are released on reload and in
 * onCleared.
 */
package com.bytedance.trae.kmp.artifacts.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareResult
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease
import com.bytedance.trae.kmp.artifacts.artifact.PreparedArtifact
import com.bytedance.trae.kmp.artifacts.image.artifactEnvironmentForCliType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Prepares the video file (a remote artifact is downloaded into the artifact cache first), then
 * drives the player the screen attaches: playback starts once the player is prepared and its window
 * is ready, and the state follows what the player reports.
 */
class VideoArtifactPreviewViewModel(
    private val request: ArtifactOpenRequest,
    private val prepare: suspend (ArtifactPrepareRequest) -> ArtifactPrepareResult,
) : ViewModel() {
    /**
     * The state starts in Preparing, and every playback field (position, duration, speed, menu,
     * dragging) exists only inside Ready.
     */
    private val _state = MutableStateFlow<VideoArtifactPreviewState>(VideoArtifactPreviewState.Preparing)
    val state: StateFlow<VideoArtifactPreviewState> = _state.asStateFlow()

    /**
     * Kept so that a reload can cancel a prepare that is still running before it starts a new one.
     */
    private var loadJob: Job? = null
    /**
     * Holds the cached file obtained from a remote prepare; releaseLease frees it on every reload
     * and in onCleared.
     */
    private var lease: ArtifactResourceLease? = null
    private var player: VideoArtifactPlayer? = null
    /**
     * These three flags gate autoplay, and attachPlayer resets them for each new player instance.
     */
    private var prepared = false
    private var windowReady = false
    private var autoPlayed = false

    init {
        load()
    }

    fun onAction(action: VideoArtifactPreviewAction) {
        when (action) {
            VideoArtifactPreviewAction.Reload -> load()
            VideoArtifactPreviewAction.TogglePlayback -> {
                // Toggling is ignored unless the state is Ready, and the choice follows the
                // isPlaying value the player last reported.
                val ready = _state.value as? VideoArtifactPreviewState.Ready ?: return
                if (ready.isPlaying) player?.pause() else player?.play()
            }
            is VideoArtifactPreviewAction.DragTo -> updateReady { it.copy(isDragging = true, dragPositionMs = action.positionMs) }
            is VideoArtifactPreviewAction.SeekTo -> {
                // SeekTo ends a drag started by DragTo and sets the position before the player
                // reports it, so the slider does not jump back.
                updateReady { it.copy(isDragging = false, positionMs = action.positionMs) }
                player?.seekTo(action.positionMs)
            }
            VideoArtifactPreviewAction.OpenSpeedMenu -> updateReady { it.copy(showSpeedMenu = true) }
            VideoArtifactPreviewAction.DismissSpeedMenu -> updateReady { it.copy(showSpeedMenu = false) }
            is VideoArtifactPreviewAction.SelectSpeed -> {
                // The speed is stored in state so that a player attached later gets the same
                // non-default speed in attachPlayer.
                updateReady { it.copy(playbackSpeed = action.speed, showSpeedMenu = false) }
                player?.setPlaybackSpeed(action.speed)
            }
        }
    }

    /**
     * Resetting the flags lets a newly attached player autoplay once even if a previous player
     * already did.
     */
    fun attachPlayer(player: VideoArtifactPlayer) {
        this.player = player
        prepared = false
        windowReady = false
        autoPlayed = false
        (_state.value as? VideoArtifactPreviewState.Ready)?.playbackSpeed?.takeIf { it != 1f }?.let(player::setPlaybackSpeed)
        player.setListener(object : VideoArtifactPlayer.Listener {
            override fun onPrepared(durationMs: Long) {
                prepared = true
                // The duration is stored only when the state is Ready; in any other state
                // updateReady drops it.
                updateReady { it.copy(durationMs = durationMs) }
                playOnceReady()
            }

            override fun onPlayingChanged(isPlaying: Boolean) = updateReady { it.copy(isPlaying = isPlaying) }

            override fun onPositionChanged(positionMs: Long) = updateReady { it.copy(positionMs = positionMs) }

            // On completion the position is pinned to the stored duration so the progress bar
            // shows the end.
            override fun onCompleted() = updateReady { it.copy(isPlaying = false, positionMs = it.durationMs) }

            // An error replaces any current state with Failed, which discards all playback fields.
            override fun onError(message: String?) {
                _state.value = VideoArtifactPreviewState.Failed(message)
            }
        })
    }

    /** The screen's player leaves composition: it is released here. */
    fun detachPlayer(player: VideoArtifactPlayer) {
        player.release()
        // The field is cleared only for the same instance, so a late detach of an old player does
        // not drop a newer attached one.
        if (this.player === player) this.player = null
    }

    fun onPlayerWindowReady() {
        windowReady = true
        playOnceReady()
    }

    fun onPlayerCreationFailed() {
        _state.value = VideoArtifactPreviewState.Failed(null)
    }

    /**
     * Releases both the player and the lease, because neither is released elsewhere when the
     * ViewModel goes away.
     */
    override fun onCleared() {
        player?.release()
        player = null
        releaseLease()
    }

    private fun playOnceReady() {
        // For example, if the window becomes ready first, nothing happens until onPrepared sets
        // prepared and plays; autoPlayed stops later calls from restarting playback.
        if (prepared && windowReady && !autoPlayed) {
            autoPlayed = true
            player?.play()
        }
    }

    private fun load() {
        // The old job is cancelled and the old lease freed before the state is reset, so a stale
        // prepare cannot overwrite the new load.
        loadJob?.cancel()
        releaseLease()
        _state.value = VideoArtifactPreviewState.Preparing
        // A local path is used directly and has no lease, so prepare is skipped.
        if (request.artifactPath.isLocalMediaSource()) {
            _state.value = VideoArtifactPreviewState.Ready(localSource = request.artifactPath)
            return
        }
        loadJob = viewModelScope.launch {
            val result = try {
                prepare(prepareRequest())
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Throwable) {
                // Any other failure becomes Failed with the error message, or an empty string when
                // the message is null.
                ArtifactPrepareResult.Failed(error.message.orEmpty())
            }
            _state.value = when (result) {
                is ArtifactPrepareResult.Ready -> when (val artifact = result.artifact) {
                    is PreparedArtifact.LocalFile -> {
                        // The lease is kept until the next load or onCleared releases it.
                        lease = artifact.lease
                        VideoArtifactPreviewState.Ready(localSource = artifact.localUri)
                    }
                }
                is ArtifactPrepareResult.Failed -> VideoArtifactPreviewState.Failed(result.message)
            }
        }
    }

    /**
     * Copies the open request into a product-file reference, with the environment derived from
     * cliType.
     */
    private fun prepareRequest() = ArtifactPrepareRequest(
        reference = ArtifactReference.ProductFile(
            path = request.artifactPath,
            environment = artifactEnvironmentForCliType(request.cliType),
        ),
        context = ArtifactRequestContext(
            conversationId = request.conversationId,
            messageId = request.messageId,
            cliConversationId = request.cliConversationId,
            cliType = request.cliType,
        ),
        cachePolicy = request.cachePolicy,
        displayName = request.displayName,
    )

    private fun updateReady(block: (VideoArtifactPreviewState.Ready) -> VideoArtifactPreviewState.Ready) {
        // States other than Ready are left unchanged, so player callbacks during Preparing or
        // Failed have no effect.
        _state.update { current -> if (current is VideoArtifactPreviewState.Ready) block(current) else current }
    }

    private fun releaseLease() {
        lease?.release()
        lease = null
    }
}

/**
 * For example, "/sdcard/a.mp4" counts as local, while a relative path such as "videos/a.mp4" goes
 * through prepare.
 */
private fun String.isLocalMediaSource(): Boolean = startsWith("file:") || startsWith("/")
