/*
 * Shared init path for a set of init tasks: it logs the task set, may report the SDK launch, then
 * passes the same set to initData.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Log
import com.bytedance.android.sdk.bdticketguard.init.InitTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun TicketGuardManager.commonInit(initTasks: Set<InitTask>) {
    Log.i("bd-ticket-guard", "bd-ticket-guard commonInit initTasks: ${initTasks.joinToString()}")
    TGLog.d("TicketGuardManager", "commonInit thread start")

    // The SDK launch is reported only once, off the calling thread
    if (isMonitorReported.compareAndSet(false, true)) {
        withContext(Dispatchers.IO) {
            TicketGuardEventHelper.monitorSdkLaunch(initTasks)
        }
    }
    // withContext suspends until the launch report finishes, so initData always starts after it.
    initData(initTasks)
}
