/*
 * Allows a show when none has been recorded yet, or when at least intervalMs has passed since the
 * last allowed show, and then records nowMs.
 */
package com.bytedance.trae

class IntranetToastDebouncer(
  private val intervalMs: Long,
) {
  private var lastShownAtMs: Long? = null

  fun shouldShow(nowMs: Long): Boolean {
    val last = lastShownAtMs
    if (last != null && nowMs - last < intervalMs) {
      return false
    }
    lastShownAtMs = nowMs
    return true
  }
}
