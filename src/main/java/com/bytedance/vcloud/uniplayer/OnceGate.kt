/*
 * Gates one-time work on an atomic flag that tryOnce and load share.
 */
package com.bytedance.vcloud.uniplayer

import java.util.concurrent.atomic.AtomicBoolean

class OnceGate {
  private val done = AtomicBoolean(false)
  fun tryOnce(): Boolean = synchronized(this) { done.compareAndSet(false, true) }
  fun load(block: () -> Unit) {
    if (done.get()) return
    synchronized(this) {
      if (!done.get()) {
        block()
        // The flag is set only after block returns, so a block that throws runs again on the next
        // call.
        done.set(true)
      }
    }
  }
}
