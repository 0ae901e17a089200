/*
 * Starts each requested init task as a concurrent child of one scope and returns the awaited
 * results keyed by task, so tasks not in initTasks get no entry. TEE and encryption loading switch
 * to the init dispatcher. Encryption waits on the InitRee deferred when both run. Key attestation
 * is launched in attestationScope, so this function does not wait for it and only logs its result.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import com.bytedance.android.sdk.bdticketguard.init.TicketInitThreadManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 初始化数据：并发执行 InitRee、InitTee、InitEncryption，
 * 需要 InitTee 时同时启动 InitKeyAttestation
 */
internal suspend fun MainTicketGuardManager.initData(initTasks: Set<InitTask>): Map<InitTask, InitTaskState.ResultTaskState> = coroutineScope {
    val isInitRee = initTasks.isTaskEnabled(InitTask.InitRee)
    val isInitEncryption = initTasks.isTaskEnabled(InitTask.InitEncryption)
    val isInitTee = initTasks.isTaskEnabled(InitTask.InitTee)

    // 1. 并发执行子任务
    // Map<InitTask, Deferred> 方便后续获取特定任务结果
    val results = mutableMapOf<InitTask, Deferred<InitTaskState.ResultTaskState>>()

    if (isInitRee) {
        // No context switch here, so initRee runs on the caller's dispatcher.
        results[InitTask.InitRee] = async {
            initRee()
        }
    }

    if (isInitTee) {
        results[InitTask.InitTee] = async {
            withContext(TicketInitThreadManager.initDispatcher(false)) {
                loadTee("init")
            }
        }
    }

    if (isInitEncryption) {
        results[InitTask.InitEncryption] = async {
            // 加密初始化需等待 InitRee 完成
            results[InitTask.InitRee]?.await()
            withContext(TicketInitThreadManager.initDispatcher(false)) {
                loadEncryption("init")
            }
        }
    }

    if (isInitTee) {

        // 执行本地证书操作
        attestationScope.launch {
            doInitKeyAttestation { result, retryCount, isLastAttempt ->
                TGLog.i("MainTicketGuardManager", "doInitKeyAttestation result: $result, " +
                        "retryCount: $retryCount, " +
                        "isLastAttempt: $isLastAttempt")
            }
        }
    }
    // 2. 合并结果
    return@coroutineScope results.mapValues { it.value.await() }
}
