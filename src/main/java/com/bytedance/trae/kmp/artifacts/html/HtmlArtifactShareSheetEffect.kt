/*
 * One-off outputs of the share sheet: copy a URL, or show a failure carrying the failed action and
 * its reason.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactShareSheetEffect {
    data class CopyLink(val url: String) : HtmlArtifactShareSheetEffect
    data class ShowFailure(
        val action: HtmlArtifactShareFailureAction,
        val reason: HtmlArtifactShareFailureReason
    ) : HtmlArtifactShareSheetEffect
}
