/*
 * Service contract through which dtrait code reaches the badger core. It builds reports, composes
 * scene data within a timeout, runs tasks, updates features, hashes bytes and sends monitor
 * events. BadgerDtraitRuntime implements it by forwarding to BadgerCore.
 */
package com.bytedance.badger

import com.bytedance.badger.data.BadgerExtraParams
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.DtraitComposeResult
import com.bytedance.news.common.service.manager.IService

interface IDtrait : IService {
    /**
     * 执行徽章上报
     */
    fun getBadgerReport(req: BadgerRequest, ignoreCheckForeground: Boolean): BadgerReport

    /**
     * 执行Dtrait任务
     */
    fun executeDtraitTask(task: Runnable)

    /**
     * Composes the dtrait factors of the scene within timeoutMs.
     */
    fun composeDtrait(sceneId: Int, timeoutMs: Int): DtraitComposeResult

    /**
     * 更新特征
     */
    fun updateFeatures(req: BadgerRequest, waitTimeMs: Int, ignoreForeground: Boolean): Int

    /**
     * Values in params may be null.
     */
    fun monitorDtrait(event: String, params: Map<String, Any?>)

    val badgerExtraParams: BadgerExtraParams?

    val dtraitCacheExpireTime: Long

    /**
     * seed defaults to 0, and overriding implementations inherit this default.
     */
    fun hashMurmur32(data: ByteArray, seed: Int = 0): Int

    val deviceId: String

    /**
     * Nullable, so null can stand for the absence of a recorded error.
     */
    val lastCollectError: String?
}
