/*
 * Content shown inside the share bottom sheet. It decodes the target once from its arguments and
 * renders HtmlArtifactShareSheetContent with a repository built from the Android HTTP client
 * factory and the host's oversea flag. When the target is missing or undecodable, it asks the
 * parent sheet to dismiss and renders nothing. Closing the sheet dismisses the parent too.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.os.Bundle
import android.view.View

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment

internal class HtmlArtifactShareContentFragment : TraeComposeSheetContentFragment() {
  companion object {
    private const val ARG_SHARE_TARGET = "html_artifact_share_target"

    fun newInstance(encodedTarget: String): HtmlArtifactShareContentFragment {
      return HtmlArtifactShareContentFragment().apply {
        // The key must match the one Bundle.shareTarget reads, or the target decodes as null.
        arguments = Bundle().apply { putString(ARG_SHARE_TARGET, encodedTarget) }
      }
    }
  }

  override val titleResId: Int = R.string.trae_html_artifact_share_link_title
  override val wrapContentHeight: Boolean = true

  /**
   * Decoded lazily on first access and kept for the life of the fragment.
   */
  private val target: HtmlArtifactShareTarget? by lazy { arguments?.shareTarget() }

  override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
    // The dismiss happens only when the parent really is the share sheet, otherwise nothing
    // happens.
    if (target == null) (parentFragment as? HtmlArtifactShareBottomSheetFragment)?.dismissSafely()
  }

  override fun onCloseAction() {
    (parentFragment as? HtmlArtifactShareBottomSheetFragment)?.dismissSafely()
  }

  @Composable
  override fun RenderContent() {
    // With no target nothing is composed, while the dismiss requested on view creation takes
    // effect.
    val target = this.target ?: return
    val repository =
        DefaultHtmlArtifactShareRepository(
            httpClient = AndroidKmpHttpClientFactory.get(),
            isOversea = KmpHostEnvironment.isOversea(),
        )
    HtmlArtifactShareSheetContent(
        target = target,
        repository = repository,
        modifier = Modifier.padding(horizontal = 10.dp),
    )
  }
}
