/*
 * Closed set of payload-free preview commands; each is a singleton data object, so a when over
 * them can be exhaustive without an else branch.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface HtmlArtifactPreviewAction {
  data object RestartService : HtmlArtifactPreviewAction
  data object Reload : HtmlArtifactPreviewAction
  data object Download : HtmlArtifactPreviewAction
  data object Share : HtmlArtifactPreviewAction
  data object CopyLink : HtmlArtifactPreviewAction
  data object OpenInBrowser : HtmlArtifactPreviewAction
  data object MoreMenuPresented : HtmlArtifactPreviewAction
}
