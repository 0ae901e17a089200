/*
 * Each call builds a new scope on the default dispatcher, whose supervisor job stops one failed
 * child from cancelling the others.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Suppress("FunctionName")
private object AttestationScopeInitializer : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.Default + SupervisorJob())
    }
}
