package com.bytedance.sdk.account.utils

import org.json.JSONObject

fun jsonObjectOf(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
    for (entry in pairs) {
        put(entry.first, entry.second)
    }
}

/**
 * Only the top level is copied. Nested objects and arrays are shared with the source, so mutating
 * them affects both.
 */
fun JSONObject.shallowCopy() = JSONObject().also {
    for (key in keys()) {
        it.put(key, get(key))
    }
}
