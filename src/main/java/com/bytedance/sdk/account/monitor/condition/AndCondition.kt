/*
 * True only when every child matches, stopping at the first failure; an empty list is true. parse
 * maps each string through SimpleCondition.parse.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

class AndCondition(val conditions: List<ICondition>) : BaseCondition() {
    override fun evaluate(params: JSONObject) = conditions.all { it.evaluate(params) }

    companion object {
        fun parse(expressions: List<String>): AndCondition {
            return AndCondition(expressions.map { SimpleCondition.parse(it) })
        }
    }
}
