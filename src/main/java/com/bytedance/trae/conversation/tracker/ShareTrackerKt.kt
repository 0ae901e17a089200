/*
 * Adds a JSONObject helper that skips the put when the value is null.
 */
@file:JvmName("ShareTrackerKt")

package com.bytedance.trae.conversation.tracker

import org.json.JSONObject

internal fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) {
        put(key, value)
    }
}
