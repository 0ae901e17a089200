/*
 * Closed set of preview outcomes that, unlike the payload-free actions, carry data: a URL string,
 * an export request or a share target, compared by value as data classes.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactPreviewEffect {
  data class RestartService(
    val url: String,
  ) : HtmlArtifactPreviewEffect

  data class CopyLink(
    val url: String,
  ) : HtmlArtifactPreviewEffect

  data class OpenExternalUrl(
    val url: String,
  ) : HtmlArtifactPreviewEffect

  data class ExportHtmlArtifact(
    val request: HtmlArtifactExportRequest,
  ) : HtmlArtifactPreviewEffect

  data class ShowShareSheet(
    val target: HtmlArtifactShareTarget,
  ) : HtmlArtifactPreviewEffect
}
