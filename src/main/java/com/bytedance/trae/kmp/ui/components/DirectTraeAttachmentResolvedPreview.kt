/*
 * Wraps a URI as a preview that holds nothing, so release does nothing.
 */
package com.bytedance.trae.kmp.ui.components

internal class DirectTraeAttachmentResolvedPreview(override val uri: String) :
  TraeAttachmentResolvedPreview {
  override fun release() = Unit
}
