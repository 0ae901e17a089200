/*
 * Contract for a predicate evaluated over a JSON parameter object.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

interface ICondition {
    fun evaluate(params: JSONObject): Boolean
}
