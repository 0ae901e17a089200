/*
 * A condition that passes for every parameter object; used for absent or empty rules.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

object AlwaysTrueCondition : ICondition {
    override fun evaluate(params: JSONObject): Boolean = true
}
