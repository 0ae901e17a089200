/*
 * Runs the given suspend block inline in the calling scope, without switching context.
 */
package com.bytedance.android.sdk.bdticketguard

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.runBlock(block: suspend CoroutineScope.() -> Unit) {
    block()
}
