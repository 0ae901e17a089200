/*
 * Builds a JSONObject from key/value pairs and creates a thread-safe set of strings backed by
 * ConcurrentHashMap.
 */
package com.ss.android.token

import org.json.JSONException
import org.json.JSONObject

import java.util.concurrent.ConcurrentHashMap

internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JSONObject =
    try {
        val jsonObject = JSONObject()
        for ((key, value) in pairs) {
            jsonObject.put(key, value)
        }
        jsonObject
    } catch (e: JSONException) {
        // If any put fails, the result is an empty object rather than a partly filled one.
        JSONObject()
    }

internal fun concurrentSet(): MutableSet<String> =
    ConcurrentHashMap.newKeySet()
