/*
 * Image UI state that is either Loading, Ready with a local URI and a format defaulting to
 * Unknown, or Failed.
 */
package com.bytedance.trae.kmp.artifacts.artifact

sealed interface ArtifactImageUiState {
    data object Loading : ArtifactImageUiState
    data class Ready(
        val localUri: String,
        val imageFormat: ArtifactImageFormat = ArtifactImageFormat.Unknown,
    ) : ArtifactImageUiState

    data object Failed : ArtifactImageUiState
}
