// Stand-in for the open SDK's event-parameter builder: key/value pairs into one JSON object.
package com.bytedance.sdk.open.aweme.lynx_auth.event

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class EventJsonBuilder {
    val hasMap: MutableMap<String, Any> = ConcurrentHashMap()

    fun addValuePair(key: String, value: Any?): EventJsonBuilder = apply {
        if (value == null) hasMap.remove(key) else hasMap[key] = value
    }

    fun build(): JSONObject = JSONObject(hasMap.toMap())
}
