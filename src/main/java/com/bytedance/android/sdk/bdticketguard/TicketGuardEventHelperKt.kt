/*
 * Holds helpers for event reporting: building and copying JSONObjects, attaching extra info to a
 * payload with a debug log, and sending an event after an optional suspend hook.
 */
package com.bytedance.android.sdk.bdticketguard

import org.json.JSONObject

internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JSONObject {
    val json = JSONObject()
    // A later pair with the same key overwrites an earlier one, and a null value removes the key.
    pairs.forEach { pair -> json.put(pair.first, pair.second) }
    return json
}

/**
 * Only top-level keys are copied, so nested objects and arrays stay shared with the source.
 */
internal fun JSONObject.shallowCopy(): JSONObject {
    return JSONObject().also { json ->
        keys().forEach { key ->
            json.put(key, get(key))
        }
    }
}

internal fun monitorFullLog(
    target: JSONObject,
    extraInfo: String?,
    buildExtraInfo: (() -> String)?,
    eventType: String,
    errorCode: Int,
    errorDesc: String
) {
    // An explicit extraInfo wins, and buildExtraInfo runs only when extraInfo is null; if both are
    // null, extra becomes the string "null".
    val extra = (extraInfo ?: buildExtraInfo?.invoke()).toString()
    TGLog.d(
        "TicketGuardEventHelper", "ticket full log: event_type=$eventType, error_code=$errorCode, " +
                "error_desc=$errorDesc, extraInfo=$extra"
    )
    target.put("extra_info", extra)
}

internal suspend fun onEventParallel(
    extraFunc: (suspend (JSONObject) -> Unit)?,
    jsonCopy: JSONObject,
    eventName: String
) {
    try {
        // The hook may change jsonCopy before it is sent; if the hook throws, no event is sent.
        extraFunc?.invoke(jsonCopy)

        TicketGuardEventHelper.onEvent(eventName, jsonCopy)
    } catch (t: Throwable) {
        TGLog.e("TicketGuardEventHelper", "onEventParallel error", t)
    }
}
