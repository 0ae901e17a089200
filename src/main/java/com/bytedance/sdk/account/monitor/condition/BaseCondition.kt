/*
 * Sealed base with a shared emptiness test: false, any number equal to zero, an empty string and
 * null count as empty. Anything else, including the string "0", counts as truthy.
 */
package com.bytedance.sdk.account.monitor.condition

sealed class BaseCondition : ICondition {

    protected fun isEmptyOrFalse(value: Any?): Boolean {
        return value.let {
            when (value) {
                is Boolean -> !value
                is Number -> value.toDouble() == 0.0
                is String -> value.isEmpty()
                else -> value == null
            }
        }
    }
}
