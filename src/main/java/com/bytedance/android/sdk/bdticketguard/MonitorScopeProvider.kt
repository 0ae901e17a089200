/*
 * Returns a new IO-dispatched coroutine scope on every call; its SupervisorJob keeps one failing
 * child from cancelling the others.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object MonitorScopeProvider : () -> CoroutineScope {

    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
}
