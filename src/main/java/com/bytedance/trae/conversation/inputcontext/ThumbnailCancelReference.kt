/*
 * Lets InputContextThumbnailLoader.cancel be passed wherever a Function1 taking an ImageView is
 * expected.
 */
package com.bytedance.trae.conversation.inputcontext

import android.widget.ImageView
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to InputContextThumbnailLoader.cancel bound to a loader instance.
internal class ThumbnailCancelReference(loader: InputContextThumbnailLoader) :
  FunctionReferenceImpl(1, loader, InputContextThumbnailLoader::class.java, "cancel", "cancel(Landroid/widget/ImageView;)V", 0),
  Function1<ImageView, Unit> {
  /**
   * Casts the stored receiver back to the loader and forwards the view to its cancel.
   */
  override fun invoke(p0: ImageView) {
    (receiver as InputContextThumbnailLoader).cancel(p0)
  }
}
