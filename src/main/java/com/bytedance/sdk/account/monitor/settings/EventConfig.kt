/*
 * Parses one event's sampling and logging rules from a JSON object into an immutable EventConfig
 * linked back to its owning MonitorConfig. Only fromJsonElement is public: it rejects non-object
 * input and delegates to fromJsonObject, which reads each key with a default.
 */
package com.bytedance.sdk.account.monitor.settings

import com.bytedance.sdk.account.monitor.condition.ConditionParser
import com.bytedance.sdk.account.monitor.condition.ICondition
import org.json.JSONException
import org.json.JSONObject

data class EventConfig(
    val parent: MonitorConfig,
    val sampleRate: Int = 1,
    val configVersion: String = "",
    val sampleMode: Int = 0,
    val sampleIf: ICondition? = null,
    val sampleGroup: String? = null,
    val logParams: Set<String>? = null,
    val logAllParams: Boolean = false,
    val monitorVer: Int = 0,
    val autoEvent: Boolean = false
) {
    companion object Parser {
        /**
         * Any element that is not a JSONObject, including null, throws IllegalArgumentException
         * rather than JSONException.
         */
        @Throws(JSONException::class)
        fun fromJsonElement(element: Any?, parent: MonitorConfig): EventConfig {
            if (element is JSONObject) {
                return fromJsonObject(element, parent)
            } else {
                throw IllegalArgumentException("Invalid JSON object")
            }
        }

        private fun fromJsonObject(element: JSONObject, parent: MonitorConfig): EventConfig {
            val sampleRate = element.optInt("sample_rate", 1)
            val sampleMode = element.optInt("sample_mode", 0)
            val sampleIf = if (element.has("sample_if")) {
                ConditionParser.fromJsonElement(element["sample_if"])
            } else {
                null
            }
            // An empty or missing sample_group becomes null, so callers only need a null check.
            val sampleGroup = element.optString("sample_group", "").let {
                if (it.isNotEmpty()) it else null
            }
            // A missing or non-array log_params leaves logParams null, while an empty array gives
            // an empty set. Empty names are dropped, and duplicates collapse while keeping
            // first-seen order.
            val logParams = element.optJSONArray("log_params")?.let {
                val list = mutableListOf<String>()
                for (i in 0 until it.length()) {
                    val name = it.optString(i).takeIf { it.isNotEmpty() }
                    if (name != null) {
                        list.add(name)
                    }
                }
                list.toSet()
            }
            val logAllParams = element.optBoolean("log_all_params", false)
            // configVersion, monitorVer and autoEvent are not read from JSON and keep their
            // constructor defaults.
            return EventConfig(
                parent = parent,
                sampleRate = sampleRate,
                sampleMode = sampleMode,
                sampleIf = sampleIf,
                sampleGroup = sampleGroup,
                logParams = logParams,
                logAllParams = logAllParams
            )
        }
    }
}
