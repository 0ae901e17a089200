/*
 * Turns a raw JSON value into a condition tree, mirroring ConditionFactory.create for org.json
 * input. JSONObject.NULL and an empty array pass everything, and a string is one simple condition.
 * A flat array becomes an AND, and an array of arrays becomes an OR of ANDs. A Kotlin null or any
 * other type throws.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object ConditionParser {

    // take raw input JSONArray/String/Null
    fun fromJsonElement(element: Any?): ICondition {
        return when (element) {
            null -> throw IllegalArgumentException("Unknown condition format")
            JSONObject.NULL -> AlwaysTrueCondition
            is String -> SimpleCondition.parse(element)
            is JSONArray -> parseArray(element)
            else -> throw IllegalArgumentException("Unknown condition format")
        }
    }

    private fun parseArray(array: JSONArray): ICondition {
        if (array.length() == 0) return AlwaysTrueCondition

        val firstElement = array.opt(0)

        return when (firstElement) {
            is String -> {
                // Elements that getString rejects are dropped rather than failing the whole rule.
                val expressions = (0 until array.length()).mapNotNull {
                    try {
                        array.getString(it)
                    } catch (e: JSONException) {
                        null
                    }
                }
                AndCondition.parse(expressions.toList())
            }

            is JSONArray -> {
                // Every element must be an array, because a JSONException from getJSONArray is not
                // caught here. Inner items that are not strings are skipped.
                val conditions = (0 until array.length()).map { i ->
                    val innerArray = array.getJSONArray(i)
                    (0 until innerArray.length()).mapNotNull {
                        try {
                            innerArray.getString(it)
                        } catch (e: JSONException) {
                            null
                        }
                    }.toList()
                }
                OrCondition.parse(conditions.toList())
            }

            else -> AlwaysTrueCondition
        }
    }
}
