/*
 * Bottom sheet that hosts the share content fragment. newInstance stores the target as JSON under
 * a key that must match the one read by Bundle.shareTarget. onCreate dismisses the sheet when that
 * argument is missing or undecodable. createRootFragment passes the encoded string through
 * unchanged, and the child decodes it again.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.bytedance.trae.kmp.artifacts.R
import com.bytedance.trae.kmp.ui.container.TraeComposeBottomSheetFragment

import kotlinx.serialization.encodeToString

internal class HtmlArtifactShareBottomSheetFragment : TraeComposeBottomSheetFragment() {
  override val fragmentContainerId: Int = R.id.html_artifact_share_fragment_container
  override val shouldWrapContentHeight: Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The decode here is only a check, and a bad argument closes the sheet before any content is
    // shown.
    if (arguments?.shareTarget() == null) dismissSafely()
  }

  override fun createRootFragment(): Fragment {
    // The raw string is forwarded without decoding, and a missing value becomes empty, which the
    // child's decode turns into null.
    val encoded = arguments?.getString(ARG_SHARE_TARGET).orEmpty()
    return HtmlArtifactShareContentFragment.newInstance(encoded)
  }

  companion object {
    private const val ARG_SHARE_TARGET = "html_artifact_share_target"
    const val TAG = "HtmlArtifactShareBottomSheet"

    /**
     * Uses the same Json settings as decoding, so encoded targets decode again with
     * ignoreUnknownKeys on.
     */
    private val json = shareTargetJson

    fun newInstance(target: HtmlArtifactShareTarget): HtmlArtifactShareBottomSheetFragment {
      return HtmlArtifactShareBottomSheetFragment().apply {
        arguments =
            Bundle().apply {
              putString(ARG_SHARE_TARGET, json.encodeToString(target))
            }
      }
    }
  }
}
