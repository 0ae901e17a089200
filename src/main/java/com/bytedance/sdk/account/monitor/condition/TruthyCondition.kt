/*
 * True unless the key is missing or its value is false, zero or empty.
 */
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

class TruthyCondition(val key: String) : SimpleCondition() {
    override fun evaluate(params: JSONObject): Boolean = !isEmptyOrFalse(params.opt(key))
}
