/*
 * Wraps a player-detach callback as a Compose disposable result, so disposing the effect detaches
 * the held player.
 */
package com.bytedance.trae.kmp.artifacts.video

import androidx.compose.runtime.DisposableEffectResult

class VideoArtifactPlayerDisposable(
    private val onDetachPlayer: (UniVideoArtifactPlayer) -> Unit,
    private val player: UniVideoArtifactPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        onDetachPlayer(player)
    }
}
