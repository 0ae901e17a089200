/*
 * Owns one background coroutine scope on the given dispatcher, and cancel shuts that scope down as
 * a whole.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class InputContextDataLifecycle(
  dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
  /**
   * SupervisorJob keeps one failed child from cancelling its siblings.
   */
  val backgroundScope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

  fun cancel() {
    backgroundScope.cancel()
  }
}
