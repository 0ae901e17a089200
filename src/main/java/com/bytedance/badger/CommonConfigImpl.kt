/*
 * Answers the collector's ICommonConfig queries from the shared BadgerCore and the global
 * BadgerConfig. It passes dependency events on to BadgerLog.monitor.
 */
package com.bytedance.badger

import com.bytedance.badger.collect.impl.interfaces.ICommonConfig
import com.bytedance.badger.config.BadgerConfig
import org.json.JSONObject

class CommonConfigImpl(private val core: BadgerCore) : ICommonConfig {
    override fun getDeviceId(): String {
        return core.deviceIdGetter.invoke()
    }

    override fun getSampleRate(): Int {
        return BadgerConfig.badgerCollectSampleRate
    }

    override fun getRequestHeaderTag(): MutableMap<Any?, Any?>? {
        val result = core.requestHeaderTag
        // A null tag gives null rather than an empty map; otherwise the single pair becomes a
        // one-entry map, so (k, v) gives {k=v}.
        return if (result != null) {
            mutableMapOf(result.first to result.second)
        } else {
            null
        }
    }

    override fun onEventDepend(eventName: String, params: JSONObject) {
        BadgerLog.monitor(eventName, params)
    }
}
