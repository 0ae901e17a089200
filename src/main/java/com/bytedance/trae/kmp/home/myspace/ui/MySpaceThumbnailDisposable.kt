/*
 * Cleans up a MySpace thumbnail effect. When Compose disposes it, it calls onReleaseArtifactImage
 * with the artifact's id and the request it holds, so the release names the same request.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.runtime.DisposableEffectResult
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

/**
 * MySpace 缩略图离开组合时的清理 effect。
 */
private class MySpaceThumbnailDisposable(
    private val onReleaseArtifactImage: (String, ArtifactPrepareRequest) -> Unit,
    private val artifact: MySpaceArtifact,
    private val request: ArtifactPrepareRequest,
) : DisposableEffectResult {
    override fun dispose() {
        onReleaseArtifactImage(artifact.id, request)
    }
}
