// Stand-in for the maker's ticket-guard SDK entry: makes the manager once for the host's init param and runs the
// manager's init (MainTicketGuardManagerInitData: the REE key, the keystore TEE key, the encryption key, then the key
// attestation) for the tasks asked for on the SDK's init threads, telling the callback whether all of them succeeded.
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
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
            val results = runCatching { manager.initData(initTasks) }
                .onFailure { TGLog.e("TicketGuardFramework", "init failed", it) }.getOrDefault(emptyMap())
            callback?.invoke(results.keys == initTasks && results.values.all { it == InitTaskState.SUCCESS })
        }
    }
}
