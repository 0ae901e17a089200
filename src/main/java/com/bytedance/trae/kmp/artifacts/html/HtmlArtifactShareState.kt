/*
 * Share outcome is one of three cases: inactive, active with a URL and id, or failed with a
 * reason; a `when` over it is exhaustive.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactShareState {
    data object Inactive : HtmlArtifactShareState
    data class Active(
        val shareUrl: String,
        val shareId: String,
    ) : HtmlArtifactShareState

    data class Failed(
        val reason: HtmlArtifactShareFailureReason,
    ) : HtmlArtifactShareState
}
