/*
 * Holds one optional play-loop listener; each setter call replaces it, and a null call clears it.
 */
package com.bytedance.vcloud.uniplayer

import androidx.annotation.Keep

@Keep
@Deprecated("Deprecated. Will be removed in a future release.")
class UniAvExtraListener {
  internal var playLoopListener: PlayLoopListener? = null

  @Deprecated("Deprecated. Will be removed in a future release.")
  @Keep fun setPlayLoopListener(listener: PlayLoopListener?) { playLoopListener = listener }
}
