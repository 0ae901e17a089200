/*
 * A named unit of work that runs in a coroutine scope on a typed input, where work does nothing
 * unless overridden.
 */
package com.bytedance.android.anniex.lite.flow.base.dispatch

import kotlinx.coroutines.CoroutineScope

interface IAnnieTask<INPUT> {
    fun name(): String

    suspend fun work(scope: CoroutineScope, input: INPUT) { }
}
