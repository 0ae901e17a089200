/*
 * Pairs each float query key with the integer code it carries.
 */
package com.bytedance.vcloud.uniplayer

import androidx.annotation.Keep

@Keep
enum class UniGetFltKey(val value: Int) {
  CONTAINER_FPS(67002)

}
