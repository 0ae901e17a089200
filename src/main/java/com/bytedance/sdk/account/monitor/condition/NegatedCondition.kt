/*
 * Inverts the wrapped condition; used by isFalsy and by the "!" prefix.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

class NegatedCondition(val condition: ICondition) : SimpleCondition() {
    override fun evaluate(params: JSONObject) = !condition.evaluate(params)
}
