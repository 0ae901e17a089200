/*
 * Plain enum of the share sheet's user choices, with the same three names as
 * HtmlArtifactShareSheetAction.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class HtmlArtifactShareSheetUiAction {
    StartSharing,
    StopSharing,
    CopyLink
}
