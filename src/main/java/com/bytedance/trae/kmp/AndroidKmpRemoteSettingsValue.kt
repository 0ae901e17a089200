/*
 * Moves settings values between JSON text, JSONObject and maps; jsonObjectString emits JSON text
 * only for object-shaped values, converting them to maps first.
 */
package com.bytedance.trae.kmp

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONObject

object AndroidKmpRemoteSettingsValue {
    private val mapType: Type = object : TypeToken<Map<String, Any?>>() {}.type

    /**
     * LONG_OR_DOUBLE keeps whole numbers like 3 as Long rather than as Double 3.0.
     */
    private val mapGson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    // Strings holding JSON objects and JSONObjects become maps; anything else is returned unchanged.
    fun jsonLikeValue(value: Any): Any {
        return when (value) {
            is String -> runCatching { mapGson.fromJson<Map<String, Any?>>(value, mapType) }.getOrNull() ?: value
            is JSONObject -> mapGson.fromJson<Map<String, Any?>>(value.toString(), mapType)
            else -> value
        }
    }

    /**
     * Null, numbers, lists and strings that are not JSON objects all give null.
     */
    fun jsonObjectString(value: Any?): String? {
        return value
            ?.let { jsonLikeValue(it) }
            ?.takeIf { it is Map<*, *> }
            ?.let { Gson().toJson(it) }
    }
}
