/*
 * Copies the top-level keys into a new JSONObject; nested values stay shared.
 */
package com.bytedance.sdk.account.utils

import org.json.JSONObject

fun JSONObject.shallowCopy() = JSONObject().also {
    for (key in keys()) {
        it.put(key, get(key))
    }
}
