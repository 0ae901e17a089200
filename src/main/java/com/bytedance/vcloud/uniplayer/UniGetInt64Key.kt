/*
 * Pairs each 64-bit integer query key with its integer code.
 */
package com.bytedance.vcloud.uniplayer

import androidx.annotation.Keep

@Keep
enum class UniGetInt64Key(val value: Int) {
  MEDIA_BITRATE(63006),
  PLAY_BYTES_SIZE(63007),

}
