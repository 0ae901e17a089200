/*
 * Pairs each integer query key with its integer code.
 */
package com.bytedance.vcloud.uniplayer

import androidx.annotation.Keep

@Keep
enum class UniGetIntKey(val value: Int) {

  AUDIO_CODEC_PROFILE(60001),
  VIDEO_HARDWARE_DECODE(60403),

}
