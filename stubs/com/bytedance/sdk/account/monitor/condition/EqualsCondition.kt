// Stand-in for the account SDK's "key=value" sampling condition: the param's text equals the value.
package com.bytedance.sdk.account.monitor.condition

import org.json.JSONObject

class EqualsCondition(val key: String, val value: String) : SimpleCondition() {
    override fun evaluate(params: JSONObject): Boolean = params.opt(key)?.toString() == value
}

/** The "key!=value" condition: the param's text differs from the value (a missing key differs). */
class NotEqualsCondition(val key: String, val value: String) : SimpleCondition() {
    override fun evaluate(params: JSONObject): Boolean = params.opt(key)?.toString() != value
}
