/*
 * Implements IDtrait by forwarding calls to the BadgerCore singleton, so it keeps no state of its
 * own. Two members do not use the core: the cache expiry time is read from BadgerConfig, and
 * hashing goes directly to MurmurHash3. The core getter reads BadgerCore.instance again on every
 * call. Each call therefore reaches the instance current at that moment, not one captured when
 * this object was built.
 */
package com.bytedance.badger

import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerExtraParams
import com.bytedance.badger.data.BadgerReport
import com.bytedance.badger.data.BadgerRequest
import com.bytedance.badger.data.DtraitComposeResult
import com.bytedance.badger.utils.MurmurHash3

class BadgerDtraitRuntime : IDtrait {
    /**
     * Fetched through BadgerCore.instance on every access and never stored in a field.
     */
    private val core: BadgerCore
        get() = BadgerCore.instance

    override fun composeDtrait(sceneId: Int, timeoutMs: Int): DtraitComposeResult {
        return core.composeDtrait(sceneId, timeoutMs)
    }

    override fun executeDtraitTask(task: Runnable) {
        core.executeDtraitTask(task)
    }

    override val badgerExtraParams: BadgerExtraParams?
        get() = core.badgerExtraParams

    override fun getBadgerReport(req: BadgerRequest, ignoreCheckForeground: Boolean): BadgerReport {
        return core.getBadgerReport(req, ignoreCheckForeground)
    }

    override val deviceId: String
        get() = core.deviceId

    override val dtraitCacheExpireTime: Long
        get() = BadgerConfig.dtraitCacheExpireTime

    override val lastCollectError: String?
        get() = core.lastCollectError

    override fun hashMurmur32(data: ByteArray, seed: Int): Int {
        // The seed is passed through unchanged, and callers that leave it out get IDtrait's
        // default of 0, which this override inherits.
        return MurmurHash3.hash(data, seed)
    }

    override fun monitorDtrait(event: String, params: Map<String, Any?>) {
        core.monitorDtrait(event, params)
    }

    override fun updateFeatures(req: BadgerRequest, waitTimeMs: Int, ignoreForeground: Boolean): Int {
        return core.updateFeatures(req, waitTimeMs, ignoreForeground)
    }
}
