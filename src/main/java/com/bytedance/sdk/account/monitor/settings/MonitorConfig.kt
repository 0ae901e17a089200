/*
 * Holds the global monitor switch, sampling seed and version, plus a per-event map of EventConfig
 * that the Parser fills from a JSON object keyed by event name.
 */
package com.bytedance.sdk.account.monitor.settings

import org.json.JSONException
import org.json.JSONObject

class MonitorConfig internal constructor(
    val enable: Boolean,
    val sampleSeed: UInt,
    val configVersion: String
) {
    private val map = LinkedHashMap<String, EventConfig>()

    fun addEventConfig(eventName: String, eventConfig: EventConfig) {
        // A repeated event name replaces the earlier entry.
        map[eventName] = eventConfig
    }

    operator fun contains(eventName: String) = eventName in map
    operator fun get(eventName: String) = map[eventName]

    companion object Parser {
        @Throws(JSONException::class)
        fun fromJsonElement(
            enable: Boolean,
            element: JSONObject,
            sampleSeed: UInt,
            configVersion: String
        ): MonitorConfig {
            val monitorConfig = MonitorConfig(enable, sampleSeed, configVersion)
            // When disabled, no events are added, so contains is false for every name.
            if (enable) {
                for (eventName in element.keys()) {
                    // A value that is not a JSON object throws JSONException, which aborts the
                    // whole parse.
                    val eventConfig = element.getJSONObject(eventName)
                    monitorConfig.addEventConfig(eventName, EventConfig.fromJsonElement(eventConfig, monitorConfig))
                }
            }
            return monitorConfig
        }
    }
}
