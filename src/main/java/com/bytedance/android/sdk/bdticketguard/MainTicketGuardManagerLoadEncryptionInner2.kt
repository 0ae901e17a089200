/*
 * Loads encryption for a scene: it returns SUCCESS at once when the REE key helper reports
 * encryption available, otherwise it runs the InitEncryption task through TicketInitTaskManager.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.TicketInitTaskManager
import kotlinx.coroutines.coroutineScope

internal suspend fun MainTicketGuardManager.loadEncryptionInner(scene: String, reeResult: InitTaskState): InitTaskState = coroutineScope {
    TGLog.i("MainTicketGuardManager", "loadEncryption scene: $scene")
    // 已可用时直接返回成功，否则交给初始化任务管理器执行
    if (reeKeyHelper.isEncryptionAvailable()) {
        return@coroutineScope InitTaskState.SUCCESS
    }
    // The block only hands back the caller's reeResult and does no work of its own here.
    TicketInitTaskManager.initialize(InitTask.InitEncryption) {
        reeResult
    }
}
