/*
 * Share sheet commands the user can trigger: start sharing, stop sharing, or copy the link.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactShareSheetAction {
    data object StartSharing : HtmlArtifactShareSheetAction
    data object StopSharing : HtmlArtifactShareSheetAction
    data object CopyLink : HtmlArtifactShareSheetAction
}
