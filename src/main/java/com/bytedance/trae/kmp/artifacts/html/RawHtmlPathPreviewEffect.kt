/*
 * One-shot preview effect that asks the UI to show a share sheet for a target.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface RawHtmlPathPreviewEffect {
    data class ShowShareSheet(val target: HtmlArtifactShareTarget) : RawHtmlPathPreviewEffect
}
