/*
 * Bundles nullable painters for grid items and maps an artifact to its icon painter; any slot may
 * be null, so callers must handle a missing icon.
 */
package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.ui.graphics.painter.Painter
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact

internal class MySpaceGridPainters(
    val artifactGrid: Painter?,
    val html: Painter?,
    val image: Painter?,
    val larkDocument: Painter?,
    val more: Painter?,
    val pinned: Painter?,
    val video: Painter?,
    val videoPlay: Painter?,
) {
    fun artifactIcon(artifact: MySpaceArtifact): Painter? {
        // Checks run in order, so the first matching flag wins: an artifact flagged both image and
        // HTML gets image. Anything unmatched falls back to artifactGrid.
        return when {
            artifact.isFeishuDocument -> larkDocument
            artifact.isImageArtifact -> image
            artifact.isVideoArtifact -> video
            artifact.isHtmlArtifact -> html
            else -> artifactGrid
        }
    }
}
