// Stand-in for the maker's ticket-guard SDK entry: makes the manager once for the host's init param and runs the init
// tasks asked for (the REE key, made with the manager; the keystore TEE key; encryption) on the SDK's init threads,
// telling the callback whether all of them succeeded.
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.TicketInitTaskManager
import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object TicketGuardFramework {
    @JvmStatic
    @Synchronized
    fun initInstance(param: TicketGuardInitParam): MainTicketGuardManager =
        (TicketGuardInnerFrameWork.manager as? MainTicketGuardManager)?.takeIf { it.ticketGuardInitParam === param }
            ?: MainTicketGuardManager(param)

    @JvmStatic
    fun tryInit(param: TicketGuardInitParam, callback: ((Boolean) -> Unit)?) = tryInit(param, InitTask.values().toSet(), callback)

    @JvmStatic
    fun tryInit(param: TicketGuardInitParam, initTasks: Set<InitTask>, callback: ((Boolean) -> Unit)?) {
        val manager = initInstance(param)
        CoroutineScope(TicketInitThreadManager.initDispatcher(true)).launch {
            val results = initTasks.map { task ->
                TicketInitTaskManager.initialize(task) {
                    if (task == InitTask.InitTee) manager.loadTee("init") as InitTaskState.ResultTaskState else InitTaskState.SUCCESS
                }
            }
            callback?.invoke(results.all { it == InitTaskState.SUCCESS })
        }
    }
}
