/*
 * True when any child matches, stopping at the first match; an empty list is false. parse builds
 * one AND group per inner list.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

class OrCondition(val conditions: List<ICondition>) : BaseCondition() {
    override fun evaluate(params: JSONObject) = conditions.any { it.evaluate(params) }

    companion object {
        fun parse(expressions: List<List<String>>): OrCondition {
            return OrCondition(expressions.map { AndCondition.parse(it) })
        }
    }
}
