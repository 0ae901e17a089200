/*
 * Runs an init block either on the dispatcher that TicketInitThreadManager picks for the critical
 * flag or inline in the caller's context.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.triggerBlockingInit(
    isSubThread: Boolean,
    isCritical: Boolean,
    block: suspend CoroutineScope.() -> Unit
): Any? {
    // When isSubThread is false, isCritical is unused and the block runs on the current
    // dispatcher.
    return if (isSubThread) {
        withContext(TicketInitThreadManager.initDispatcher(isCritical)) {
            block()
        }
    } else {
        block()
    }
}
