/*
 * Runs the REE load for scene "init" on the dispatcher picked by true, suspending until it returns
 * that result.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager

import kotlinx.coroutines.withContext

@JvmSynthetic
private suspend fun MainTicketGuardManager.loadReeOnInitThread(): Any? {
    return withContext(TicketInitThreadManager.initDispatcher(true)) {
        loadRee("init")
    }
}
