/*
 * Builds, compares and walks org.json objects and arrays. The builders wrap put or putOpt over
 * vararg pairs or values. containsAll checks that one tree is a subset of another, and
 * contentEquals checks that two trees match exactly. The object and array versions of each check
 * call each other for nested values, so a change to one version's rules affects the other.
 */
package com.bytedance.sdk.account.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Uses put rather than putOpt, so a pair with a null value goes through JSONObject.put, which
 * removes that key instead of storing it.
 */
@Throws(JSONException::class)
fun jsonObjectOf(vararg pairs: Pair<String, Any?>) =
    JSONObject().apply {
        pairs.forEach { (first, second) -> put(first, second) }
    }

/**
 * putOpt skips any pair whose key or value is null, so jsonObjectOfSafe("a" to null) gives an
 * empty object.
 */
@Throws(JSONException::class)
fun jsonObjectOfSafe(vararg pairs: Pair<String, Any?>) =
    JSONObject().apply {
        pairs.forEach { (first, second) -> putOpt(first, second) }
    }

@Throws(JSONException::class)
fun jsonArrayOf(vararg values: Any?) =
    JSONArray().also { array ->
        values.forEach { array.put(it) }
    }

/**
 * A JSONException from any put is caught and an empty array is returned. The values added before
 * the failure are dropped too.
 */
fun jsonArrayOfSafe(vararg values: Any?) = try {
    JSONArray().also { array ->
        values.forEach { array.put(it) }
    }

} catch (e: JSONException) {
    JSONArray()
}

/**
 * Adds to the existing object. Pairs with a null key or value are skipped, and a non-null value
 * overwrites any value already stored under that key.
 */
@Throws(JSONException::class)
fun JSONObject.putAllOpt(vararg pairs: Pair<String, Any?>) {
    pairs.forEach { (key, value) ->
        putOpt(key, value)
    }
}

@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    for (key in keys()) {
        map[key] = this[key]
    }
    return map
}

/**
 * True when every key of another is present here with a matching value. Nested objects and arrays
 * match by the subset rules, and other values by equals. For example, {"a":1,"b":{"c":2,"d":3}}
 * contains {"b":{"c":2}}. A boxed Int 1 here does not match a Long 1 in another, because equals
 * never treats those as equal. An empty another always matches.
 */
fun JSONObject.containsAll(another: JSONObject): Boolean {
    for (key in another.keys()) {
        if (!has(key)) {
            return false
        }

        val value = opt(key)
        val anotherValue = another.opt(key)
        if (anotherValue == null) {
            if (value == null || isNull(key)) {
                continue
            }
            return false

        } else if (anotherValue is JSONObject) {
            if (value is JSONObject && value.containsAll(anotherValue)) {
                continue
            }
            return false

        } else if (anotherValue is JSONArray) {
            if (value is JSONArray && value.containsAll(anotherValue)) {
                continue
            }
            return false
        }

        if (value != anotherValue) {
            return false
        }
    }
    return true
}

/**
 * Element order is ignored: each element of another only needs some matching element here. Matched
 * elements are not used up, so [1,2] contains both [2,1] and [1,1]. The early length check rejects
 * another only when it is longer. Cost grows with the product of both lengths.
 */
fun JSONArray.containsAll(another: JSONArray): Boolean {
    if (another.length() > length()) {
        return false
    }

    for (i in 0 until another.length()) {
        val anotherValue = another.opt(i)
        var find = false

        for (j in 0 until length()) {
            val value = this.opt(j)
            if (anotherValue is JSONObject && value is JSONObject) {
                // JSONObject 比较逻辑
                if (value.containsAll(anotherValue)) {
                    find = true
                    break
                }

            } else if (anotherValue is JSONArray && value is JSONArray) {
                // JSONArray 比较逻辑
                if (value.containsAll(anotherValue)) {
                    find = true
                    break
                }

            } else if (value == anotherValue) {
                // 其他类型直接比较
                find = true
                break
            }
        }

        if (!find) {
            return false
        }
    }
    return true
}

/**
 * Exact recursive equality: the key sets must be identical, then each value must match. An Int and
 * a Long compare as longs, so 1 equals 1L. Other numbers compare as doubles, so 1 equals 1.0 here,
 * unlike in containsAll.
 */
infix fun JSONObject.contentEquals(another: JSONObject?): Boolean {
    if (this === another) {
        return true
    }

    if (another == null) {
        return false
    }

    val keys = keys().asSequence().toSet()
    val anotherKeys = another.keys().asSequence().toSet()
    if (keys.size != anotherKeys.size || !keys.containsAll(anotherKeys)) {
        return false
    }

    for (key in keys) {
        val value = opt(key)
        val anotherValue = another.opt(key)
        if (value == null) {
            if (anotherValue != null || isNull(key) != another.isNull(key)) {
                return false
            }

            continue
        }

        if (anotherValue == null) {
            return false
        }

        if (value is JSONObject && anotherValue is JSONObject) {
            if (!(value contentEquals anotherValue)) {
                return false
            }

        } else if (value is JSONArray && anotherValue is JSONArray) {
            if (!(value contentEquals anotherValue)) {
                return false
            }

        } else if ((value is Long || value is Int) && (anotherValue is Long || anotherValue is Int)) {
            if ((value as Number).toLong() != (anotherValue as Number).toLong()) {
                return false
            }

        } else if (value is Number && anotherValue is Number) {
            if (value.toDouble() != anotherValue.toDouble()) {
                return false
            }

        } else if (value != anotherValue) {
            return false
        }
    }

    return true
}

/**
 * Follows the same value rules as the object version, but elements are paired by index after a
 * length check, so [1,2] does not equal [2,1].
 */
infix fun JSONArray.contentEquals(another: JSONArray?): Boolean {
    if (this === another) {
        return true
    }

    if (another == null) {
        return false
    }

    if (length() != another.length()) {
        return false
    }

    for (i in 0 until length()) {
        val value = opt(i)
        val anotherValue = another.opt(i)

        if (value == null) {
            if (anotherValue != null || isNull(i) != another.isNull(i)) {
                return false
            }

            continue
        }

        if (anotherValue == null) {
            return false
        }

        if (value is JSONObject && anotherValue is JSONObject) {
            if (!(value contentEquals anotherValue)) {
                return false
            }

        } else if (value is JSONArray && anotherValue is JSONArray) {
            if (!(value contentEquals anotherValue)) {
                return false
            }

        } else if ((value is Long || value is Int) && (anotherValue is Long || anotherValue is Int)) {
            if ((value as Number).toLong() != (anotherValue as Number).toLong()) {
                return false
            }

        } else if (value is Number && anotherValue is Number) {
            if (value.toDouble() != anotherValue.toDouble()) {
                return false
            }

        } else if (value != anotherValue) {
            return false
        }
    }

    return true
}

/**
 * Because the function is inline, action may return from the caller. Values come from opt, so
 * explicit JSON nulls arrive as JSONObject.NULL.
 */
inline fun JSONObject.forEach(action: (key: String, value: Any?) -> Unit) {
    for (key in keys()) {
        action(key, opt(key))
    }
}
